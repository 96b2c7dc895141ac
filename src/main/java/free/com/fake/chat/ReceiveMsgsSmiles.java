package free.com.fake.chat;

/**
 * Holds received smiles text. List item type is Type_Smiles_rec, and message type Type_Recieve is
 * shared by every Receive class here.
 */
class ReceiveMsgsSmiles implements MsgType{
    private final String ReceiveMsgsSmiles;
    ReceiveMsgsSmiles(String msgs){
        this.ReceiveMsgsSmiles=msgs;
    }
    public String getReceiveMsgsSmiles(){
        return this.ReceiveMsgsSmiles;
    }

    @Override
    public int getListItemType() {
        return Type_Smiles_rec;
    }

    @Override
    public int getMsgType() {
        return Type_Recieve;
    }


    @Override
    public int getthisUid() {
        return 0;
    }
}

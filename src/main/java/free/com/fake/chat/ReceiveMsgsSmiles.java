package free.com.fake.chat;

/**
 * Holds received smiles text. List item type is 19, and message type 12 is shared by every Receive
 * class here.
 */
class ReceiveMsgsSmiles implements MsgType{
    private final String ReceiveMsgs;
    ReceiveMsgsSmiles(String msgs){
        this.ReceiveMsgs=msgs;
    }
    public String getReceiveMsgsSmiles(){
        return this.ReceiveMsgs;
    }

    @Override
    public int getListItemType() {
        return 19;
    }

    @Override
    public int getMsgType() {
        return 12;
    }


    @Override
    public int getthisUid() {
        return 0;
    }
}

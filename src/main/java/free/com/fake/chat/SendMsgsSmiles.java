package free.com.fake.chat;

/**
 * Sent smiles text with list item type Type_Smiles_send, next to ReceiveMsgsSmiles at
 * Type_Smiles_rec.
 */
class SendMsgsSmiles implements MsgType{
    private final String SendMsgsSmiles;
    SendMsgsSmiles(String msgs){
        this.SendMsgsSmiles=msgs;
    }
    public String getSendMsgsSmiles(){
        return this.SendMsgsSmiles;
    }

    @Override
    public int getListItemType() {
        return Type_Smiles_send;
    }

    @Override
    public int getMsgType() {
        return Type_Send;
    }


    @Override
    public int getthisUid() {
        return 0;
    }
}

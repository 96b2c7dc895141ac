package free.com.fake.chat;

/**
 * Sent smiles text with list item type 18, next to ReceiveMsgsSmiles at 19.
 */
class SendMsgsSmiles implements MsgType{
    private final String SendMsgs;
    SendMsgsSmiles(String msgs){
        this.SendMsgs=msgs;
    }
    public String getSendMsgsSmiles(){
        return this.SendMsgs;
    }

    @Override
    public int getListItemType() {
        return 18;
    }

    @Override
    public int getMsgType() {
        return 11;
    }


    @Override
    public int getthisUid() {
        return 0;
    }
}

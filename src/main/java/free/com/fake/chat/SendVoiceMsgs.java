package free.com.fake.chat;

/**
 * Sent voice text with list item type 14, next to ReceiveVoiceMsgs at 15.
 */
class SendVoiceMsgs implements MsgType{
    private final String SendMsgs;
    SendVoiceMsgs(String msgs){
        this.SendMsgs=msgs;
    }
    public String getSendVoiceMsgs(){
        return this.SendMsgs;
    }

    @Override
    public int getListItemType() {
        return 14;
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

package free.com.fake.chat;

/**
 * Sent text with list item type 1 and message type 11. Its uid is 0, where SendGroupMsgs uses -1.
 */
class SendMsgs implements MsgType{
    private final String SendMsgs;
    SendMsgs(String msg){
        this.SendMsgs=msg;
    }
    public String getSendMsgs(){
        return this.SendMsgs;
    }

    @Override
    public int getListItemType() {
        return 1;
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

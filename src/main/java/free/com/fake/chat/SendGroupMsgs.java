package free.com.fake.chat;

/**
 * Group text message with the same list type 1 as SendMsgs, told apart only by uid -1.
 */
class SendGroupMsgs implements MsgType{
    private String SendMsgs;
    SendGroupMsgs(String msg){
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
        return -1;
    }
}

package free.com.fake.chat;

/**
 * Group text message with the same list type TYPE_A as SendMsgs, told apart only by uid -1.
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
        return TYPE_A;
    }

    @Override
    public int getMsgType() {
        return Type_Send;
    }

    @Override
    public int getthisUid() {
        return -1;
    }
}

package free.com.fake.chat;

/**
 * Sent text with list item type TYPE_A and message type Type_Send. Its uid is 0, where SendGroupMsgs uses -1.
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
        return TYPE_A;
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

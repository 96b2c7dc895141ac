package free.com.fake.chat;

/**
 * Group emoji message with the same list type TYPE_F as SendMsgsEmoji, told apart only by uid -1.
 */
class SendGroupMsgsEmoji implements MsgType{
    private final String SendMsgEmoji;
    SendGroupMsgsEmoji(String emoji){
        this.SendMsgEmoji=emoji;
    }
    public String getSendMsgEmoji(){
        return this.SendMsgEmoji;
    }

    @Override
    public int getListItemType() {
        return TYPE_F;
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

package free.com.fake.chat;

/**
 * Sent emoji with list item type TYPE_F and message type Type_Send. Its uid is 0, where the group variant uses
 * -1.
 */
class SendMsgsEmoji implements MsgType{
    private final String SendMsgEmoji;
    SendMsgsEmoji(String emoji){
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
        return 0;
    }
}

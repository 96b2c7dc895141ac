package free.com.fake.chat;

/**
 * Sent emoji with list item type 6 and message type 11. Its uid is 0, where the group variant uses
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
        return 6;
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

package free.com.fake.chat;

/**
 * Sent picture with list item type TYPE_C and message type Type_Send. Its uid is 0, where the group variant
 * uses -1.
 */
class SendMsgsPic implements MsgType{
    private final String SendMsgPics;
    SendMsgsPic(String msgPic){
        this.SendMsgPics=msgPic;
    }
    public String getSendMsgPics(){
        return this.SendMsgPics;
    }

    @Override
    public int getListItemType() {
        return TYPE_C;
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

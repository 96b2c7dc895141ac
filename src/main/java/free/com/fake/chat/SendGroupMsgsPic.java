package free.com.fake.chat;

/**
 * Group picture message with the same list type TYPE_C as SendMsgsPic, told apart only by uid -1.
 */
class SendGroupMsgsPic implements MsgType{
    private final String SendMsgPics;
    SendGroupMsgsPic(String msgPic){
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
        return -1;
    }
}

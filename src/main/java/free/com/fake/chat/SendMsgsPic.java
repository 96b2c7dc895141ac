package free.com.fake.chat;

/**
 * Sent picture with list item type 3 and message type 11. Its uid is 0, where the group variant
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
        return 3;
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

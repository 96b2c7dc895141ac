package free.com.fake.chat;

/**
 * Holds a received picture string. List item type is 4, and message type 12 is shared by every
 * Receive class here.
 */
class ReceiveMsgsPic implements MsgType{
    private final String ReceiveMsgPics;
    ReceiveMsgsPic(String msgPic){
        this.ReceiveMsgPics=msgPic;
    }
    public String getReceiveMsgPics(){
        return this.ReceiveMsgPics;
    }

    @Override
    public int getListItemType() {
        return 4;
    }

    @Override
    public int getMsgType() {
        return 12;
    }


    @Override
    public int getthisUid() {
        return 0;
    }
}

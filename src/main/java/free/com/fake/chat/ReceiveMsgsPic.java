package free.com.fake.chat;

/**
 * Holds a received picture string. List item type is TYPE_D, and message type Type_Recieve is shared
 * by every Receive class here.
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
        return TYPE_D;
    }

    @Override
    public int getMsgType() {
        return Type_Recieve;
    }


    @Override
    public int getthisUid() {
        return 0;
    }
}

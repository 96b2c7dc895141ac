/*
 * Received picture message in a group chat, holding the picture value plus the sender's uid, name
 * and picture URI. It reports list item type TYPE_D and kind Type_Recieve, and both getthisUid and
 * getUid return the sender's uid.
 */
package free.com.fake.chat;

class ReceiveGroupMsgsPic implements MsgType {
    private final String ReceiveMsgPics;
    private final int Uid;
    private final String Uname;
    private final String PicUri;


    ReceiveGroupMsgsPic(int Uid, String ReceiveMsgPics, String Uname, String PicUri){
        this.ReceiveMsgPics = ReceiveMsgPics;
        this.Uname = Uname;
        this.PicUri = PicUri;
        this.Uid = Uid;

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
        return Uid;
    }

    public String getReceiveMsgPics() {
        return ReceiveMsgPics;
    }

    public String getUname() {
        return Uname;
    }

    public String getPicUri() {
        return PicUri;
    }

    public int getUid() {
        return Uid;
    }

}

/*
 * Received emoji message in a group chat, holding the emoji content plus the sender's uid, name
 * and picture URI. It reports list item type TYPE_G and kind Type_Recieve, and both getthisUid and
 * getUid return the sender's uid, whereas ReceiveMsgsEmoji reports 0.
 */
package free.com.fake.chat;

class ReceiveGroupMsgsEmoji implements MsgType {
    private final String ReceiveMsgEmoji;
    private final int Uid;
    private final String Uname;
    private final String PicUri;


    ReceiveGroupMsgsEmoji(int Uid, String ReceiveMsgEmoji, String Uname, String PicUri){
        this.ReceiveMsgEmoji = ReceiveMsgEmoji;
        this.Uname = Uname;
        this.PicUri = PicUri;
        this.Uid = Uid;

    }

    @Override
    public int getListItemType() {
        return TYPE_G;
    }

    @Override
    public int getMsgType() {
        return Type_Recieve;
    }

    @Override
    public int getthisUid() {
        return Uid;
    }

    public String getReceiveMsgEmoji() {
        return ReceiveMsgEmoji;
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

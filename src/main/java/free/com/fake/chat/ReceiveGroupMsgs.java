/*
 * Received text message in a group chat, holding the text plus the sender's uid, name and picture
 * URI. It reports list item type TYPE_B and kind Type_Recieve, and both getthisUid and getUid
 * return the sender's uid, whereas ReceiveMsgs reports 0.
 */
package free.com.fake.chat;

class ReceiveGroupMsgs implements MsgType {
    private final String ReceiveMsgs;
    private final int Uid;
    private final String Uname;
    private final String PicUri;


    ReceiveGroupMsgs(int Uid, String ReceiveMsgs, String Uname, String PicUri){
        this.ReceiveMsgs = ReceiveMsgs;
        this.Uname = Uname;
        this.PicUri = PicUri;
        this.Uid = Uid;

    }

    @Override
    public int getListItemType() {
        return TYPE_B;
    }

    @Override
    public int getMsgType() {
        return Type_Recieve;
    }

    @Override
    public int getthisUid() {
        return Uid;
    }

    public String getReceiveMsgs() {
        return ReceiveMsgs;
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

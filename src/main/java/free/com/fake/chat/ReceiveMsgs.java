/*
 * Received text message without a sender record. It shares list item type TYPE_B with
 * ReceiveGroupMsgs but always reports uid 0.
 */
package free.com.fake.chat;

class ReceiveMsgs implements MsgType {
    private final String ReceiveMsgs;


    ReceiveMsgs(String ReceiveMsgs){
        this.ReceiveMsgs = ReceiveMsgs;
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
        return 0;
    }

    public String getReceiveMsgs() {
        return ReceiveMsgs;
    }

}

/*
 * Received emoji message without a sender record. It shares list item type TYPE_G with
 * ReceiveGroupMsgsEmoji, reports kind Type_Recieve and always reports uid 0.
 */
package free.com.fake.chat;

class ReceiveMsgsEmoji implements MsgType {
    private final String ReceiveMsgEmoji;

    ReceiveMsgsEmoji(String ReceiveMsgEmoji){
        this.ReceiveMsgEmoji = ReceiveMsgEmoji;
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
        return 0;
    }

    public String getReceiveMsgEmoji() {
        return ReceiveMsgEmoji;
    }

}

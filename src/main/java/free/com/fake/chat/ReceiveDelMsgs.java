/*
 * Received message shown as deleted, with list item type Type_Del_rec, kind Type_Recieve and uid
 * 0.
 */
package free.com.fake.chat;

class ReceiveDelMsgs implements MsgType {
    @Override
    public int getListItemType() {
        return Type_Del_rec;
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

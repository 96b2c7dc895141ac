/*
 * Date separator entry in a message list that holds the date text, reports list item type TYPE_E
 * and kind Type_Date, and uses -2 as its uid.
 */
package free.com.fake.chat;

class MsgDate implements MsgType {

    private final String MsgDate;

    MsgDate(String MsgDate){
        this.MsgDate = MsgDate;
    }

    @Override
    public int getListItemType() {
        return TYPE_E;
    }

    @Override
    public int getMsgType() {
        return Type_Date;
    }

    @Override
    public int getthisUid() {
        return -2;
    }

    public String getMsgDate() {
        return MsgDate;
    }

}

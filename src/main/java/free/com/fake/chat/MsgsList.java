/*
 * One saved chat in the home list: its display name, picture source, isGroup flag (1 marks a
 * group) and the TableID that keys its ChatTables row and its Tbl and UTbl tables.
 */
package free.com.fake.chat;

class MsgsList {

    private final String MsgrName;
    private String MsgPic;
    private int TableId;
    private int isGroup;

    MsgsList(String MsgrName, int TableId, String MsgPic, int isGroup){
        this.MsgrName = MsgrName;
        this.TableId = TableId;
        this.MsgPic = MsgPic;
        this.isGroup = isGroup;
    }

    public String getMsgrName() {
        return MsgrName;
    }

    public String getMsgPic() {
        return MsgPic;
    }
    public int getTableId(){
        return TableId;
    }

    public int getIsGroup() {
        return isGroup;
    }
}

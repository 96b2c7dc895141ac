package free.com.fake.chat;

/**
 * Immutable member entry, so edits replace the whole object. Its list item type is always TYPE_A.
 */
class GroupUsersList implements MsgType{

    private final String Uname, PicUri;

    GroupUsersList(String Uname, String PicUri)
    {
        this.Uname = Uname;
        this.PicUri = PicUri;
    }

    public String getUname()
    {
        return Uname;
    }

    public String getPicUri()
    {
        return PicUri;
    }


    @Override
    public int getListItemType() {
        return TYPE_A;
    }

    @Override
    public int getMsgType() {
        return Type_Send;
    }

    @Override
    public int getthisUid(){
        return 0;
    }

}

package free.com.fake.chat;

class AddPictures implements MsgType {

    private String ListPic;

    AddPictures(String listPic) {
        ListPic = listPic;
    }

    public String getPictures() {
        return ListPic;
    }

    @Override
    public int getListItemType() {
        // Message type Type_Send and uid 0 are the same as AddAlbums.
        return Type_Gpics;
    }

    @Override
    public int getMsgType() {
        return Type_Send;
    }

    @Override
    public int getthisUid() {
        return 0;
    }
}

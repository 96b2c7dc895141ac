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
        // List item type 8. Message type 11 and uid 0 are the same as AddAlbums.
        return 8;
    }

    @Override
    public int getMsgType() {
        return 11;
    }

    @Override
    public int getthisUid() {
        return 0;
    }
}

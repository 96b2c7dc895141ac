package free.com.fake.chat;

/**
 * Album entry for the chat list. It shares message type Type_Send and uid 0 with AddPictures but uses its
 * own list item type.
 */
class AddAlbums implements MsgType {
    private String AlbumName;
    private String FirstPic;
    private String AlbumSize;

    AddAlbums(String albumName, String firstPic, String albumSize) {
        AlbumName = albumName;
        FirstPic = firstPic;
        AlbumSize = albumSize;
    }

    public String getAlbumName() {
        return AlbumName;
    }

    public String getFirstPic() {
        return FirstPic;
    }

    public String getAlbumSize() {
        return AlbumSize;
    }

    @Override
    public int getListItemType() {
        // Type_Galbums keeps albums apart from AddPictures (Type_Gpics).
        return Type_Galbums;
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

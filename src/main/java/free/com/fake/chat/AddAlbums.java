package free.com.fake.chat;

/**
 * Album entry for the chat list. It shares message type 11 and uid 0 with AddPictures but uses its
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
        // List item type 9 keeps albums apart from AddPictures (8).
        return 9;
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

package free.com.fake.chat;

/**
 * Carries no payload. List item type is 16, and message type 11 is shared by every Send class
 * here.
 */
class SendDelMsgs implements MsgType{
    SendDelMsgs(){
    }

    @Override
    public int getListItemType() {
        return 16;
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

package free.com.fake.chat;

/**
 * Holds received voice text. List item type is 15, and message type 12 is shared by every Receive
 * class here.
 */
class ReceiveVoiceMsgs implements MsgType{
    private final String ReceiveMsgs;
    ReceiveVoiceMsgs(String msgs){
        this.ReceiveMsgs=msgs;
    }
    public String getReceiveVoiceMsgs(){
        return this.ReceiveMsgs;
    }

    @Override
    public int getListItemType() {
        return 15;
    }

    @Override
    public int getMsgType() {
        return 12;
    }


    @Override
    public int getthisUid() {
        return 0;
    }
}

package free.com.fake.chat;

/**
 * Holds received voice text. List item type is Type_Voice_rec, and message type Type_Recieve is
 * shared by every Receive class here.
 */
class ReceiveVoiceMsgs implements MsgType{
    private final String ReceiveVoiceMsgs;
    ReceiveVoiceMsgs(String msgs){
        this.ReceiveVoiceMsgs=msgs;
    }
    public String getReceiveVoiceMsgs(){
        return this.ReceiveVoiceMsgs;
    }

    @Override
    public int getListItemType() {
        return Type_Voice_rec;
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

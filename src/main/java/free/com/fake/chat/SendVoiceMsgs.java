package free.com.fake.chat;

/**
 * Sent voice text with list item type Type_Voice_send, next to ReceiveVoiceMsgs at
 * Type_Voice_rec.
 */
class SendVoiceMsgs implements MsgType{
    private final String SendVoiceMsgs;
    SendVoiceMsgs(String msgs){
        this.SendVoiceMsgs=msgs;
    }
    public String getSendVoiceMsgs(){
        return this.SendVoiceMsgs;
    }

    @Override
    public int getListItemType() {
        return Type_Voice_send;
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

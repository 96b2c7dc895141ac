package free.com.fake.chat;

/**
 * Carries no payload. List item type is Type_Del_send, and message type Type_Send is shared by
 * every Send class here.
 */
class SendDelMsgs implements MsgType{
    SendDelMsgs(){
    }

    @Override
    public int getListItemType() {
        return Type_Del_send;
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

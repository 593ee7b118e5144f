/*
 * Extends the common message body with a one-to-one message's read flag, receiver uid and sender
 * nickname.
 */
package com.lorvelix.bigbang.im.model.body;

public class SingleMsgBodyModel extends BaseMsgBodyModel {
    /**
     * is_read is an int flag; if it is never set, it reads as 0.
     */
    private int is_read;
    private String to_uid; //接收者id
    private String from_nickname;

    public String getToUid() {
        return to_uid;
    }

    public SingleMsgBodyModel setToUid(String to_uid) {
        this.to_uid = to_uid;
        return this;
    }

    public int getIsRead() {
        return is_read;
    }

    public SingleMsgBodyModel setIsRead(int is_read) {
        this.is_read = is_read;
        return this;
    }

    public String getFromNickname() {
        return from_nickname;
    }

    public SingleMsgBodyModel setFromNickname(String from_nickname) {
        this.from_nickname = from_nickname;
        return this;
    }
}

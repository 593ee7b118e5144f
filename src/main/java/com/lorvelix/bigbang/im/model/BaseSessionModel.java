/*
 * Describes one session list entry: a fuid, its unread message count and a last message typed by
 * T.
 */
package com.lorvelix.bigbang.im.model;

import com.lorvelix.im.sdk.model.IMBaseModel;

/**
 * @description: session 列表时的基础数据
 */
public class BaseSessionModel<T> implements IMBaseModel {

    private String fuid; // 用户的 fuid
    /**
     * A primitive int, so an entry whose count was never set reads as 0.
     */
    private int new_message_count; // 未读消息数

    private T last_message; // 最后一条消息


    public String getFuid() {
        return fuid;
    }

    /**
     * Setters return the raw BaseSessionModel type, so chained calls lose T and assigning the
     * result to a typed variable is an unchecked conversion.
     */
    public BaseSessionModel setFuid(String fuid) {
        this.fuid = fuid;
        return this;
    }

    public int getNewMessageCount() {
        return new_message_count;
    }

    public BaseSessionModel setNewMessageCount(int new_message_count) {
        this.new_message_count = new_message_count;
        return this;
    }

    public T getLastMessage() {
        return last_message;
    }

    public BaseSessionModel setLastMessage(T last_message) {
        this.last_message = last_message;
        return this;
    }
}

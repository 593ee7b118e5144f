/*
 * Holds a list of messages of type T; setList returns the raw type, so chaining drops T.
 */
package com.lorvelix.bigbang.im.model;

import com.lorvelix.im.sdk.model.IMBaseModel;

import java.util.List;

public class MessageListModel<T> implements IMBaseModel {

    private List<T> list;

    public List<T> getList() {
        return list;
    }

    public MessageListModel setList(List<T> list) {
        this.list = list;
        return this;
    }
}

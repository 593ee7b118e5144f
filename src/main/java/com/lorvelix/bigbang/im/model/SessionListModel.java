/*
 * Holds the session list in the field users, each entry a BaseSessionModel whose last message is
 * of type T.
 */
package com.lorvelix.bigbang.im.model;

import com.lorvelix.im.sdk.model.IMBaseModel;

import java.util.List;

public class SessionListModel<T> implements IMBaseModel {

    private List<BaseSessionModel<T>> users;

    public List<BaseSessionModel<T>> getUsers() {
        return users;
    }

    public SessionListModel<T> setUsers(List<BaseSessionModel<T>> users) {
        this.users = users;
        return this;
    }
}

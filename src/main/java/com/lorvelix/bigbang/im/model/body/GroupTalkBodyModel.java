/*
 * Carries a group id, a reconnect flag and a JoinFromInfoModel held in the field from; setters
 * return this for chaining.
 */
package com.lorvelix.bigbang.im.model.body;

import com.lorvelix.im.sdk.model.IMBaseModel;

public class GroupTalkBodyModel implements IMBaseModel {

    private String group_id; //群id
    /**
     * An int flag rather than a boolean; if it is never set, it reads as 0.
     */
    private int is_reconnect; //是否断线重连

    private JoinFromInfoModel from;

    public String getGroupId() {
        return group_id;
    }

    public GroupTalkBodyModel setGroupId(String group_id) {
        this.group_id = group_id;
        return this;
    }

    public int getIsReconnect() {
        return is_reconnect;
    }

    public GroupTalkBodyModel setIsReconnect(int is_reconnect) {
        this.is_reconnect = is_reconnect;
        return this;
    }

    public JoinFromInfoModel getFrom() {
        return from;
    }

    public GroupTalkBodyModel setFrom(JoinFromInfoModel from) {
        this.from = from;
        return this;
    }
}

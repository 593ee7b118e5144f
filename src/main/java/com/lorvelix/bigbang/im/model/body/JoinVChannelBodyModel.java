/*
 * Carries a group id and an int is_owner flag for joining a VChannel; setters chain by returning
 * this.
 */
package com.lorvelix.bigbang.im.model.body;

import com.lorvelix.im.sdk.model.IMBaseModel;

public class JoinVChannelBodyModel implements IMBaseModel {

    private String group_id; //群id
    private int is_owner;

    public String getGroupId() {
        return group_id;
    }

    public JoinVChannelBodyModel setGroupId(String group_id) {
        this.group_id = group_id;
        return this;
    }

    public int getIsOwner() {
        return is_owner;
    }

    public JoinVChannelBodyModel setIsOwner(int is_owner) {
        this.is_owner = is_owner;
        return this;
    }
}

/*
 * Extends the common message body with a group id for a group chat message.
 */
package com.lorvelix.bigbang.im.model.body;

public class GroupMsgBodyModel extends BaseMsgBodyModel {

    private String group_id; //群id

    public String getGroupId() {
        return group_id;
    }

    public GroupMsgBodyModel setGroupId(String group_id) {
        this.group_id = group_id;
        return this;
    }
}

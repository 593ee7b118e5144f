/*
 * Carries a group join or leave event: the group id, the uid of the user who joined or left, the
 * room's online count and a JoinFromInfoModel.
 */
package com.lorvelix.bigbang.im.model.body;

import com.lorvelix.im.sdk.model.IMBaseModel;

public class JoinGroupBodyModel implements IMBaseModel {

    private String group_id; //群id
    private String uid; //进群/退群用户id
    /**
     * A primitive int, so a body without the count reads as 0 rather than null.
     */
    private int online_count; //房间在线人数
    private JoinFromInfoModel from;

    public String getGroupId() {
        return group_id;
    }

    public JoinGroupBodyModel setGroupId(String group_id) {
        this.group_id = group_id;
        return this;
    }

    public String getUid() {
        return uid;
    }

    public JoinGroupBodyModel setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public int getOnlineCount() {
        return online_count;
    }

    public JoinGroupBodyModel setOnlineCount(int online_count) {
        this.online_count = online_count;
        return this;
    }

    public JoinFromInfoModel getFrom() {
        return from;
    }

    public JoinGroupBodyModel setFrom(JoinFromInfoModel from) {
        this.from = from;
        return this;
    }
}

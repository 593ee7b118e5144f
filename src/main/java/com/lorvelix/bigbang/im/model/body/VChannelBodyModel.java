/*
 * Holds a group voice state: the group id, a status int, the time it opened or closed as a long,
 * and the ids of the speakers.
 */
package com.lorvelix.bigbang.im.model.body;

import com.lorvelix.im.sdk.model.IMBaseModel;

import java.util.ArrayList;

public class VChannelBodyModel implements IMBaseModel {

    private String group_id; // 群id
    private int channel_status; // 群语音状态
    private long channel_time; // 群语音开启/关闭时间
    /**
     * Declared as ArrayList rather than List; the getter returns the stored list itself, so a
     * caller's changes show up in this model.
     */
    private ArrayList<String> speakers; // 群语音主播id （多个）

    public String getGroupId() {
        return group_id;
    }

    public VChannelBodyModel setGroupId(String group_id) {
        this.group_id = group_id;
        return this;
    }

    public int getChannelStatus() {
        return channel_status;
    }

    public VChannelBodyModel setChannelStatus(int channel_status) {
        this.channel_status = channel_status;
        return this;
    }

    public long getChannelTime() {
        return channel_time;
    }

    public VChannelBodyModel setChannelTime(long channel_time) {
        this.channel_time = channel_time;
        return this;
    }

    public ArrayList<String> getSpeakers() {
        return speakers;
    }

    public VChannelBodyModel setSpeakers(ArrayList<String> speakers) {
        this.speakers = speakers;
        return this;
    }
}

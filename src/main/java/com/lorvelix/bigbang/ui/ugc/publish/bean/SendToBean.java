/*
 * Holds one send-to target as plain get/set pairs with no logic of its own; all fields start null,
 * 0 or false. Being Serializable, it can travel in an Intent extra or inside a serialized post.
 */
package com.lorvelix.bigbang.ui.ugc.publish.bean;

import java.io.Serializable;

/**
 * A place a post can also be sent to (type 1: a room of mine). Checked rows go into the post's
 * send_to list; a must-checked row (the room the post starts from) can't be unchecked.
 */
public class SendToBean implements Serializable {
    private String id;
    private String name;
    private String avatar;
    private int type;
    private boolean isChecked;
    private boolean isMustChecked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Sets the flag even on a must-checked row, so code that toggles rows has to test
     * isMustChecked first to keep that row checked.
     */
    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean isMustChecked() {
        return isMustChecked;
    }

    public void setMustChecked(boolean mustChecked) {
        isMustChecked = mustChecked;
    }
}

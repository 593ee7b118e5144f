/*
 * Holds one notification: a uid, an int type, text content, an image, a creation time, a notice id
 * and the related group and user info. The flags yours and is_private are ints rather than
 * booleans, so callers compare them against numbers. Any field never set reads as 0 or null.
 */
package com.lorvelix.bigbang.im.model;

import com.lorvelix.im.sdk.model.IMBaseModel;

public class NotificationModel implements IMBaseModel{

    private String uid;
    private int type;
    private String content;
    private int yours;
    private String image;
    private int is_private;
    /**
     * ctime is kept as a string and is not parsed into a time value here.
     */
    private String ctime;
    /**
     * Nested group and user info stay null unless set, and the getters return the stored instances
     * themselves.
     */
    private GroupInfoModel group_info;
    private UserInfoModel user_info;

    private int notice_id;

    public String getUid() {
        return uid;
    }

    public NotificationModel setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public int getType() {
        return type;
    }

    public NotificationModel setType(int type) {
        this.type = type;
        return this;
    }

    public String getContent() {
        return content;
    }

    public NotificationModel setContent(String content) {
        this.content = content;
        return this;
    }

    public int getYours() {
        return yours;
    }

    public NotificationModel setYours(int yours) {
        this.yours = yours;
        return this;
    }

    public String getImage() {
        return image;
    }

    public NotificationModel setImage(String image) {
        this.image = image;
        return this;
    }

    public int getIsPrivate() {
        return is_private;
    }

    public NotificationModel setIsPrivate(int is_private) {
        this.is_private = is_private;
        return this;
    }

    public String getCtime() {
        return ctime;
    }

    public NotificationModel setCtime(String ctime) {
        this.ctime = ctime;
        return this;
    }

    public GroupInfoModel getGroupInfo() {
        return group_info;
    }

    public NotificationModel setGroupInfo(GroupInfoModel group_info) {
        this.group_info = group_info;
        return this;
    }

    public UserInfoModel getUserInfo() {
        return user_info;
    }

    public NotificationModel setUserInfo(UserInfoModel user_info) {
        this.user_info = user_info;
        return this;
    }

    public int getNoticeId() {
        return notice_id;
    }

    /**
     * Like the other setters, this returns this, so a notification can be filled in one chained
     * expression.
     */
    public NotificationModel setNoticeId(int notice_id) {
        this.notice_id = notice_id;
        return this;
    }
}

/*
 * Pairs one group's GroupInfoModel with its member list, each member held as an inner
 * MemberListModel of string fields. Both setters on the outer class, and every inner setter except
 * setOnline_time, return this so calls can be chained; setOnline_time returns nothing and so ends
 * a chain. Nothing is copied or validated, so the list passed in stays shared with the model.
 */
package com.lorvelix.bigbang.ui.model;

import com.lorvelix.bigbang.base.interfaces.IBaseModel;
import com.lorvelix.bigbang.im.model.GroupInfoModel;

import java.util.List;

public class GroupMemberModel implements IBaseModel {


    private List<MemberListModel> list;
    private GroupInfoModel group;

    public GroupInfoModel getGroup() {
        return group;
    }

    public GroupMemberModel setGroup(GroupInfoModel group) {
        this.group = group;
        return this;
    }


    /**
     * getMembers and setMembers read and write the field named list, so the accessor name and the
     * field name differ.
     */
    public List<MemberListModel> getMembers() {
        return list;
    }

    public GroupMemberModel setMembers(List<MemberListModel> list) {
        this.list = list;
        return this;
    }

    /**
     * MemberListModel is a non-static inner class, so creating one with new needs an enclosing
     * GroupMemberModel instance.
     */
    public class MemberListModel implements IBaseModel {
        private String uid;
        private String nickname;
        private String avatar;
        private String role;
        private String geo;
        private String online_time;

        public String getOnline_time() {
            return online_time;
        }

        public void setOnline_time(String online_time) {
            this.online_time = online_time;
        }

        public String getUid() {
            return uid;
        }

        public MemberListModel setUid(String uid) {
            this.uid = uid;
            return this;
        }

        public String getNickname() {
            return nickname;
        }

        public MemberListModel setNickname(String nickname) {
            this.nickname = nickname;
            return this;
        }

        public String getAvatar() {
            return avatar;
        }

        public MemberListModel setAvatar(String avatar) {
            this.avatar = avatar;
            return this;
        }

        public String getRole() {
            return role;
        }

        public MemberListModel setRole(String role) {
            this.role = role;
            return this;
        }

        public String getGeo() {
            return geo;
        }

        public MemberListModel setGeo(String geo) {
            this.geo = geo;
            return this;
        }
    }
}

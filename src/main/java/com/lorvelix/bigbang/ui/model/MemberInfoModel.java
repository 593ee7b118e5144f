/*
 * Carries one member's profile: identity, picture and name, place, intro text, audit copies of
 * avatar and nickname, account state and counters. Every field has a getter and a setter that
 * returns this, so values can be set in one chain such as new
 * MemberInfoModel().setUid(id).setNickname(name). Accessor names are camelCase while fields keep
 * snake_case; for example, getUserType reads user_type. Int fields read as 0 and string fields as
 * null until they are set.
 */
package com.lorvelix.bigbang.ui.model;

import com.lorvelix.bigbang.base.interfaces.IBaseModel;

public class MemberInfoModel implements IBaseModel {

    private String uid;
    private String nickname;
    /**
     * Stored as an int, so an unset gender and a gender set to 0 both read back as 0 and cannot be
     * told apart.
     */
    private int gender;
    private String avatar;
    private int user_type;
    /**
     * role is an int here, while MemberListModel in GroupMemberModel keeps role as a String, so
     * moving a value between them needs a parse.
     */
    private int role;
    private String birthday;
    private String astro;
    private String province;
    private String city;
    /**
     * Longitude and latitude are kept as strings, so callers must parse them before any
     * arithmetic; a null or non-numeric value fails at that parse, not here.
     */
    private String geo_lng;
    private String geo_lat;
    private String intro;

    /**
     * audit_avatar, audit_nickname and audit_stat sit beside avatar and nickname as separate
     * fields; setting one never changes the other.
     */
    private String audit_avatar;
    private String audit_nickname;
    private String audit_stat;

    /**
     * ctime, suspend, suspend_expire_date and send_search are plain strings, with no parsing,
     * format or range check anywhere in this class.
     */
    private String ctime;
    private String suspend;
    private String suspend_expire_date;
    private String send_search;

    private int is_certificate;
    private String reg_steps;
    /**
     * The counters are plain ints with no lower bound, so a negative value passes through
     * setFansNum, setFollowNum or setGroupNum unchanged.
     */
    private int fans_num;//粉丝数
    private int follow_num;//关注
    private int group_num;
    /**
     * group_num and group_id are set independently, so a nonzero count can sit beside a null id.
     */
    private String group_id;


    public String getUid() {
        return uid;
    }

    public MemberInfoModel setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public String getNickname() {
        return nickname;
    }

    public MemberInfoModel setNickname(String nickname) {
        this.nickname = nickname;
        return this;
    }

    public int getGender() {
        return gender;
    }

    public MemberInfoModel setGender(int gender) {
        this.gender = gender;
        return this;
    }

    public String getAvatar() {
        return avatar;
    }

    public MemberInfoModel setAvatar(String avatar) {
        this.avatar = avatar;
        return this;
    }

    public int getUserType() {
        return user_type;
    }

    /**
     * The parameter is named type but is written to user_type.
     */
    public MemberInfoModel setUserType(int type) {
        this.user_type = type;
        return this;
    }

    public String getBirthday() {
        return birthday;
    }

    public MemberInfoModel setBirthday(String birthday) {
        this.birthday = birthday;
        return this;
    }

    public String getAstro() {
        return astro;
    }

    public MemberInfoModel setAstro(String astro) {
        this.astro = astro;
        return this;
    }

    public String getProvince() {
        return province;
    }

    public MemberInfoModel setProvince(String province) {
        this.province = province;
        return this;
    }

    public String getCity() {
        return city;
    }

    public MemberInfoModel setCity(String city) {
        this.city = city;
        return this;
    }

    public String getGeoLng() {
        return geo_lng;
    }

    public MemberInfoModel setGeoLng(String geo_lng) {
        this.geo_lng = geo_lng;
        return this;
    }

    public String getGeoLat() {
        return geo_lat;
    }

    public MemberInfoModel setGeoLat(String geo_lat) {
        this.geo_lat = geo_lat;
        return this;
    }

    public String getIntro() {
        return intro;
    }

    public MemberInfoModel setIntro(String intro) {
        this.intro = intro;
        return this;
    }


    public String getAuditAvatar() {
        return audit_avatar;
    }

    public MemberInfoModel setAuditAvatar(String audit_avatar) {
        this.audit_avatar = audit_avatar;
        return this;
    }

    public String getAuditNickname() {
        return audit_nickname;
    }

    public MemberInfoModel setAuditNickname(String audit_nickname) {
        this.audit_nickname = audit_nickname;
        return this;
    }

    public int getGroupNum() {
        return group_num;
    }

    public MemberInfoModel setGroupNum(int group_num) {
        this.group_num = group_num;
        return this;
    }


    public int getFollowNum() {
        return follow_num;
    }

    public MemberInfoModel setFollowNum(int follow_num) {
        this.follow_num = follow_num;
        return this;
    }

    public int getFansNum() {
        return fans_num;
    }

    public MemberInfoModel setFansNum(int fans_num) {
        this.fans_num = fans_num;
        return this;
    }

    public String getGroupId() {
        return group_id;
    }

    public MemberInfoModel setGroupId(String group_id) {
        this.group_id = group_id;
        return this;
    }

    public String getRegSteps() {
        return reg_steps;
    }

    public MemberInfoModel setRegSteps(String reg_steps) {
        this.reg_steps = reg_steps;
        return this;
    }


    public int getIsCertificate() {
        return is_certificate;
    }

    public MemberInfoModel setIsCertificate(int is_certificate) {
        this.is_certificate = is_certificate;
        return this;
    }

    public String getSuspendExpireDate() {
        return suspend_expire_date;
    }

    public MemberInfoModel setSuspendExpireDate(String suspend_expire_date) {
        this.suspend_expire_date = suspend_expire_date;
        return this;
    }

    public String getSuspend() {
        return suspend;
    }

    public MemberInfoModel setSuspend(String suspend) {
        this.suspend = suspend;
        return this;
    }

    public String getSendSearch(){
        return send_search;
    }

    public MemberInfoModel setSendSearch(String send_search){
        this.send_search = send_search;
        return this;
    }


    public String getAuditStat(){
        return audit_stat;
    }

    public MemberInfoModel setAuditStat(String audit_stat){
        this.audit_stat = audit_stat;
        return this;
    }

    public String getCtime(){
        return ctime;
    }

    public MemberInfoModel setCtime(String ctime){
        this.ctime = ctime;
        return this;
    }

    public int getRole() {
        return role;
    }

    public MemberInfoModel setRole(int role) {
        this.role = role;
        return this;
    }
}

/*
 * Account record whose JSON keys are bound through @SerializedName, mapping snake_case keys to
 * camelCase fields, for example "audit_avatar" to auditAvatar. It extends RealmObject, so Realm
 * can store it, and it is Serializable, so it can also pass through Java serialization. Every
 * field is a public String, including counts such as fans_num, follow_num and gold, so numbers
 * arrive as text and callers must parse them.
 */
package com.lorvelix.bigbang.ui.model.login;

import com.lorvelix.bigbang.base.interfaces.IBaseModel;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

import java.io.Serializable;

/**
 * Realm needs a public no-argument constructor, and the implicit default constructor supplies it
 * because none is declared.
 */
public class AccountInfo extends RealmObject implements IBaseModel, Serializable {

    @SerializedName("uid")
    public String uid;

    @SerializedName("nickname")
    public String nickname;

    @SerializedName("gender")
    public String gender;

    @SerializedName("avatar")
    public String avatar;

    @SerializedName("audit_avatar")
    public String auditAvatar;

    @SerializedName("audit_nickname")
    public String auditNickname;

    /**
     * userType is a String here but an int in MemberInfoModel, so copying a value between the two
     * needs a parse.
     */
    @SerializedName("user_type")
    public String userType;

    @SerializedName("birthday")
    public String birthday;

    @SerializedName("astro")
    public String astro;

    @SerializedName("province")
    public String province;

    @SerializedName("city")
    public String city;

    @SerializedName("geo_lat")
    public String geoLat;

    @SerializedName("geo_lng")
    public String geoLng;

    @SerializedName("intro")
    public String intro;

    @SerializedName("audit_stat")
    public String auditStat;

    @SerializedName("suspend")
    public String suspend;

    @SerializedName("suspend_expire_date")
    public String suspendExpireDate;

    @SerializedName("reg_steps")
    public String regSteps;

    @SerializedName("status")
    public String status;

    @SerializedName("ctime")
    public String ctime;

    @SerializedName("is_certificate")
    public String isCertificate;

    @SerializedName("bg_id")
    public String bgId;

    @SerializedName("group_id")
    public String groupId;

    @SerializedName("group_num")
    public String groupNum;

    @SerializedName("relation")
    public String relation;


    @SerializedName("story_num")
    public String storyNum;

    @SerializedName("energy")
    public String energy;

    @SerializedName("good_num")
    public String goodNum;

    @SerializedName("follow_num")
    public String followNum;

    @SerializedName("fans_num")
    public String fansNum;

    @SerializedName("gold")
    public String gold;

    @SerializedName("unlock_time")
    public String unlockTime;
}

/*
 * Realm-stored user summary keyed by uid. Its fields also map to JSON keys through Gson's
 * SerializedName, so the same class can be parsed from server data. Instances come from a bare
 * uid, explicit values, a UserInfoModel or an AccountInfo. Only the AccountInfo path and JSON fill
 * relation; the other constructors leave it null.
 */
package com.lorvelix.bigbang.im.database.model;

import com.lorvelix.bigbang.im.model.UserInfoModel;
import com.lorvelix.bigbang.ui.model.login.AccountInfo;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

/**
* user base info
 */
@RealmClass
public class SimpleUserModel extends RealmObject {


    /**
     * user's uid
     */
    @PrimaryKey
    @SerializedName("uid")
    private String mUid;

    /**
     * user's nickname
     */
    @SerializedName("nickname")
    private String mNickname;

    /**
     * gender
     */
    @SerializedName("gender")
    private int mGender;

    /**
     * 用户头像地址
     */
    @SerializedName("avatar")
    private String mAvatar;

    /**
     * relation
     */
    @SerializedName("relation")
    private String mRelation;

    /** Constructor */
    public SimpleUserModel(){}

    /**
     * Sets only the uid; nickname, avatar and relation stay null and gender stays 0.
     */
    public SimpleUserModel(String uid){
        mUid = uid;
    }

    public SimpleUserModel(String uid, String nickname, int gender, String avatar){
        mUid = uid;
        mNickname = nickname;
        mGender = gender;
        mAvatar = avatar;
    }

    /**
     * Copies uid, nickname, gender and avatar but not relation, which stays null. A null
     * userInfoModel throws NullPointerException.
     */
    public SimpleUserModel( UserInfoModel userInfoModel ){
        mUid = userInfoModel.getUid();
        mNickname = userInfoModel.getNickname();
        mGender = userInfoModel.getGender();
        mAvatar = userInfoModel.getAvatar();
    }
    public SimpleUserModel(AccountInfo accountInfo ){
        mUid = accountInfo.uid;
        mNickname = accountInfo.nickname;
        // Gender passes through Integer.valueOf and is unboxed into the int field. If
        // accountInfo.gender is text, a non-numeric value throws NumberFormatException and
        // construction fails.
        mGender = Integer.valueOf(accountInfo.gender);
        mAvatar = accountInfo.avatar;
        mRelation = accountInfo.relation;
    }


    public String getUid() {
        return mUid;
    }

    public SimpleUserModel setUid(String uid) {
        this.mUid = uid;
        return this;
    }

    public String getNickname() {
        return mNickname;
    }

    public SimpleUserModel setNickname(String nickname) {
        this.mNickname = nickname;
        return this;
    }

    public int getGender() {
        return mGender;
    }

    public SimpleUserModel setGender(int gender) {
        this.mGender = gender;
        return this;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public SimpleUserModel setAvatar(String avatar) {
        this.mAvatar = avatar;
        return this;
    }

    /**
     * Apart from JSON parsing and the AccountInfo constructor, this setter is the only way
     * relation gets a value.
     */
    public SimpleUserModel setRelation(String relation) {
        this.mRelation = relation;
        return this;
    }

    public String getRelation(){
        return this.mRelation;
    }

}

/*
 * Holds a user's uid, avatar, nickname, gender and intro, built empty, from a login AccountInfo or
 * from a Parcel. It implements Parcelable so it can be passed between Android components.
 * writeToParcel and the Parcel constructor must agree on field order.
 */
package com.lorvelix.bigbang.im.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvelix.bigbang.ui.model.login.AccountInfo;
import com.lorvelix.im.sdk.model.IMBaseModel;

public class UserInfoModel implements IMBaseModel, Parcelable {

    private String uid; // 用户id

    private String avatar; // 头像

    private String nickname; // 昵称

    private int gender; // 性别

    private String intro; // 用户intro

    /**
     * A null account leaves every field null; gender is never copied from AccountInfo, so it stays
     * 0 either way.
     */
    public UserInfoModel(AccountInfo account){
        if(account != null){
            uid = account.uid;
            avatar = account.avatar;
            nickname = account.nickname;
            intro = account.intro;
        }
    }

    public UserInfoModel(){

    }

    public String getUid() {
        return uid;
    }

    public UserInfoModel setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * intro has a getter but no setter, so only the AccountInfo and Parcel constructors can fill
     * it.
     */
    public String getIntro(){
        return intro;
    }

    public UserInfoModel setNickname(String nickname) {
        this.nickname = nickname;
        return this;
    }

    public int getGender() {
        return gender;
    }

    public UserInfoModel setGender(int gender) {
        this.gender = gender;
        return this;
    }

    public String getAvatar() {
        return avatar;
    }

    public UserInfoModel setAvatar(String avatar) {
        this.avatar = avatar;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes uid, nickname, gender, avatar, intro in that order; the Parcel constructor reads
        // in the same order, and changing one side alone puts values into the wrong fields.
        parcel.writeString(uid);
        parcel.writeString(nickname);
        parcel.writeInt(gender);
        parcel.writeString(avatar);
        parcel.writeString(intro);
    }

    protected UserInfoModel(Parcel in) {
        uid = in.readString();
        nickname = in.readString();
        gender = in.readInt();
        avatar = in.readString();
        intro = in.readString();
    }

    public static final Creator<UserInfoModel> CREATOR = new Creator<UserInfoModel>() {
        @Override
        public UserInfoModel createFromParcel(Parcel in) {
            return new UserInfoModel(in);
        }

        @Override
        public UserInfoModel[] newArray(int size) {
            return new UserInfoModel[size];
        }
    };
}

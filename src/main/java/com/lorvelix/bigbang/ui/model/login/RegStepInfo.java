/*
 * Holds five int values read from the JSON keys avatar, nickname, gender, user_type and user_tags,
 * and implements Parcelable so the object can be written into an Android Parcel and rebuilt from
 * it.
 */
package com.lorvelix.bigbang.ui.model.login;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RegStepInfo implements Parcelable {

    @SerializedName("avatar")
    public int avatar;

    @SerializedName("nickname")
    public int nickName;

    @SerializedName("gender")
    public int gender;

    @SerializedName("user_type")
    public int userType;

    @SerializedName("user_tags")
    public int userTags;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.avatar);
        dest.writeInt(this.nickName);
        dest.writeInt(this.gender);
        dest.writeInt(this.userType);
        dest.writeInt(this.userTags);
    }

    /**
     * Declaring the Parcel constructor removes the implicit default, so this empty constructor is
     * what keeps plain new RegStepInfo() working.
     */
    public RegStepInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes, because a parcel holds values by position;
     * a field added in one place but not the other shifts every later value.
     */
    protected RegStepInfo(Parcel in) {
        this.avatar = in.readInt();
        this.nickName = in.readInt();
        this.gender = in.readInt();
        this.userType = in.readInt();
        this.userTags = in.readInt();
    }

    /**
     * Android looks up this static CREATOR to rebuild instances; newArray returns an array of
     * nulls of the given size.
     */
    public static final Parcelable.Creator<RegStepInfo> CREATOR = new Parcelable.Creator<RegStepInfo>() {
        @Override
        public RegStepInfo createFromParcel(Parcel source) {
            return new RegStepInfo(source);
        }

        @Override
        public RegStepInfo[] newArray(int size) {
            return new RegStepInfo[size];
        }
    };
}

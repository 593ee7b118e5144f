/*
 * Holds media metadata for a message (duration, width, height and size) and can be built empty,
 * from a stored SimpleMsgExtra or from a selected ImageInfo. It implements Parcelable so it can be
 * placed in an Android Parcel. writeToParcel and the Parcel constructor must handle the fields in
 * the same order.
 */
package com.lorvelix.bigbang.im.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvelix.bigbang.common.imageselector.model.ImageInfo;
import com.lorvelix.bigbang.im.database.model.SimpleMsgExtra;
import com.lorvelix.im.sdk.model.IMBaseModel;

public class MsgExtraModel implements IMBaseModel, Parcelable{

    // 视频和语音的时长
    private long duration;

    // 图片(宽和高)、视频(宽和高)
    private int width;
    private int height;

    // 图片、视频、语音的大小
    private int size;

    public MsgExtraModel(){

    }

    /**
     * Reads width, height, duration, size in that order, matching writeToParcel; reordering one
     * side alone shifts every later field.
     */
    protected MsgExtraModel(Parcel in) {
        width = in.readInt();
        height = in.readInt();
        duration = in.readLong();
        size = in.readInt();
    }

    public static final Creator<MsgExtraModel> CREATOR = new Creator<MsgExtraModel>() {
        @Override
        public MsgExtraModel createFromParcel(Parcel in) {
            return new MsgExtraModel(in);
        }

        @Override
        public MsgExtraModel[] newArray(int size) {
            return new MsgExtraModel[size];
        }
    };

    public MsgExtraModel(SimpleMsgExtra simpleMsgExtra){
        this.width = simpleMsgExtra.getWidth();
        this.height = simpleMsgExtra.getHeight();
        this.duration = simpleMsgExtra.getDuration();
        this.size = simpleMsgExtra.getSize();
    }

    public MsgExtraModel(ImageInfo info){
        this.width = info.width;
        this.height = info.height;
        this.duration = info.duration;
        // The ImageInfo size is divided by 1024 and truncated, so 5000 becomes 4 and anything
        // under 1024 becomes 0.
        this.size = (int) (info.size/1024);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(width);
        parcel.writeInt(height);
        parcel.writeLong(duration);
        parcel.writeInt(size);
    }

    public int getWidth() {
        return width;
    }

    public MsgExtraModel setWidth(int width) {
        this.width = width;
        return this;
    }

    public int getHeight() {
        return height;
    }

    public MsgExtraModel setHeight(int height) {
        this.height = height;
        return this;
    }

    public long getDuration() {
        return duration;
    }

    public MsgExtraModel setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public int getSize() {
        return size;
    }

    public MsgExtraModel setSize(int size) {
        this.size = size;
        return this;
    }
}

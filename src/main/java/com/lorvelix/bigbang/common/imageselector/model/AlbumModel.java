/*
 * Carries image picker options between Android components as a Parcelable: a maximum selection
 * count, seven on/off flags and an event string. Every setter returns this, so options can be
 * chained, e.g. new AlbumModel().setMaxCount(9).setCamera(true). writeToParcel writes the int
 * first, then the seven flags as one byte each, then the string. The Parcel constructor reads them
 * back in exactly that order, so a new field has to go at the same position in both.
 */
package com.lorvelix.bigbang.common.imageselector.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AlbumModel implements Parcelable {
    /**
     * Defaults to 1 when never set; the class itself puts no range on it.
     */
    private int maxCount = 1;//可选图片数量
    private boolean isCamera = false;//是否开启相机功能
    private boolean isCrop = false;//是否开启截图功能
    private boolean isOriginal = false;//是否开启原图功能(已经选择的图片)
    private boolean isSend = false;//单独原图
    private boolean isLoad = false;//加载图片专用
    private boolean isVideo = true;//是否加载视频
    private boolean isDefine = false;//自定义
    /**
     * Defaults to "event_image"; setEvent replaces it and getImageEvent returns it.
     */
    private String imageEvent = "event_image";

    public AlbumModel() {
    }

    /**
     * Called only through CREATOR. Each read must match the type and position of the corresponding
     * write in writeToParcel, otherwise every later field reads shifted bytes.
     */
    protected AlbumModel(Parcel in) {
        maxCount = in.readInt();
        // Any non-zero byte counts as true, matching the 1/0 bytes that writeToParcel writes.
        isCamera = in.readByte() != 0;
        isCrop = in.readByte() != 0;
        isOriginal = in.readByte() != 0;
        isSend = in.readByte() != 0;
        isLoad = in.readByte() != 0;
        isVideo = in.readByte() != 0;
        isDefine = in.readByte() != 0;
        imageEvent = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances, and arrays of them, from a
     * Parcel.
     */
    public static final Creator<AlbumModel> CREATOR = new Creator<AlbumModel>() {
        @Override
        public AlbumModel createFromParcel(Parcel in) {
            return new AlbumModel(in);
        }

        @Override
        public AlbumModel[] newArray(int size) {
            return new AlbumModel[size];
        }
    };

    public int getMaxCount() {
        return maxCount;
    }

    public AlbumModel setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public boolean isCamera() {
        return isCamera;
    }

    public AlbumModel setCamera(boolean isCamera) {
        this.isCamera = isCamera;
        return this;
    }

    public boolean isCrop() {
        return isCrop;
    }

    public AlbumModel setCrop(boolean isCrop) {
        this.isCrop = isCrop;
        return this;
    }

    public boolean isOriginal() {
        return isOriginal;
    }

    public AlbumModel setOriginal(boolean isOriginal) {
        this.isOriginal = isOriginal;
        return this;
    }

    public boolean isSend() {
        return isSend;
    }

    public AlbumModel setSend(boolean send) {
        isSend = send;
        return this;
    }

    public boolean isLoad() {
        return isLoad;
    }

    public AlbumModel setLoad(boolean load) {
        isLoad = load;
        return this;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public AlbumModel setVideo(boolean video) {
        isVideo = video;
        return this;
    }

    public boolean isDefine() {
        return isDefine;
    }

    public AlbumModel setDefine(boolean define) {
        isDefine = define;
        return this;
    }

    public AlbumModel setEvent(String event) {
        imageEvent = event;
        return this;
    }

    public String getImageEvent() {
        return imageEvent;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(maxCount);
        dest.writeByte((byte) (isCamera ? 1 : 0));
        dest.writeByte((byte) (isCrop ? 1 : 0));
        dest.writeByte((byte) (isOriginal ? 1 : 0));
        dest.writeByte((byte) (isSend ? 1 : 0));
        dest.writeByte((byte) (isLoad ? 1 : 0));
        dest.writeByte((byte) (isVideo ? 1 : 0));
        dest.writeByte((byte) (isDefine ? 1 : 0));
        dest.writeString(imageEvent);
    }
}

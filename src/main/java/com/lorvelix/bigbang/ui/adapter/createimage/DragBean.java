/*
 * Holds one media item's data: ids, upload progress and state, remote url or local video path,
 * duration, aspect ratio, content text and interaction data. It is both Serializable and
 * Parcelable. The Parcel constructor reads fields in exactly the order writeToParcel writes them,
 * and imageInfo and interactPhoto are not part of the parcel, so they come back null after a round
 * trip. setState also drives the upload-error flag.
 */
package com.lorvelix.bigbang.ui.adapter.createimage;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvelix.bigbang.common.imageselector.model.ImageInfo;
import com.lorvelix.bigbang.ui.model.interact.InteractConfig;
import com.lorvelix.bigbang.ui.model.interact.InteractPhoto;
import com.lorvelix.bigbang.utils.CommonUtil;

import java.io.Serializable;

public class DragBean implements Serializable, Parcelable {
    private int id;
    private int type;
    private float progress;
    private String qustionType;
    private String url;
    private int position;
    private int state;
    private long tempId;
    /**
     * -1 stays as the default for beans built by either public constructor until
     * setInteractionType is called.
     */
    private int interactionType = -1;
    private boolean isErrorUpload;
    private long duration ;//时长
    private float res_ratio;//素材比例
    private String res_content;//内容
    private InteractConfig config;//互动自定义配置，保存一些供界面显示的信息
    private ImageInfo imageInfo;  //保存从本地选择图片的imageInfo
    private InteractPhoto interactPhoto;

    private String videoPath;//本地视频路径

    /**
     * tempId starts equal to id. isErrorUpload is not derived from state here, so a bean built
     * with state 2 still reports no upload error until setState is called.
     */
    public DragBean(int id, int type, float progress, String qustionType, String url, int position, int state, long duration) {
        this.id = id;
        this.type = type;
        this.progress = progress;
        this.qustionType = qustionType;
        this.url = url;
        this.position = position;
        this.state = state;
        this.duration = duration;
        this.tempId = id;
    }

    /**
     * Reads must follow writeToParcel field for field. A new field has to be added to both in the
     * same position, or every later value is misread.
     */
    protected DragBean(Parcel in) {
        id = in.readInt();
        type = in.readInt();
        progress = in.readFloat();
        qustionType = in.readString();
        url = in.readString();
        position = in.readInt();
        state = in.readInt();
        tempId = in.readLong();
        interactionType = in.readInt();
        // The boolean travels as a byte: 1 for true, 0 for false.
        isErrorUpload = in.readByte() != 0;

        duration  = in.readLong();
        res_ratio  = in.readFloat();
        res_content = in.readString();
        // Uses InteractConfig's class loader so the nested Parcelable can be rebuilt. A null
        // config written by writeParcelable reads back as null.
        config = in.readParcelable(InteractConfig.class.getClassLoader());
        videoPath = in.readString();
    }

    /**
     * Sets only url. Other fields keep their defaults, such as id 0, state 0, tempId 0 and
     * interactionType -1.
     */
    public DragBean(String imagePath)
    {
      url = imagePath;
    }

    public InteractPhoto getInteractPhoto()
    {
      return interactPhoto;
    }
    public void setInteractPhoto(InteractPhoto info)
    {
      this.interactPhoto = info;
    }

    public ImageInfo getImageInfo()
    {
      return imageInfo;
    }
    public void setImageInfo(ImageInfo info)
    {
      imageInfo = info;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }


    public InteractConfig getConfig() {
        return config;
    }

    public void setConfig(InteractConfig config) {
        this.config = config;
    }

    public float getRes_ratio() {
        return res_ratio;
    }

    public void setRes_ratio(float res_ratio) {
        this.res_ratio = res_ratio;
    }

    public String getRes_content() {
        return res_content;
    }

    public void setRes_content(String res_content) {
        this.res_content = res_content;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isErrorUpload() {
        return isErrorUpload;
    }

    public void setErrorUpload(boolean errorUpload) {
        isErrorUpload = errorUpload;
    }

    public int getInteractionType() {
        return interactionType;
    }

    public void setInteractionType(int interactionType) {
        this.interactionType = interactionType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public String getQustionType() {
        return qustionType;
    }

    public void setQustionType(String qustionType) {
        this.qustionType = qustionType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getState() {
        return state;
    }

    /**
     * Keeps isErrorUpload in step with state, so a flag set through setErrorUpload is overwritten
     * by the next setState call.
     */
    public void setState(int state) {
        this.state = state;
        // 状态 2 表示上传失败
        if(state == 2){
            isErrorUpload = true;
        }else {
            isErrorUpload = false;
        }
    }

    public long getTempId() {
        return tempId;
    }

    public void setTempId(long tempId) {
        this.tempId = tempId;
    }

    /**
     * Returns an empty string when duration is below 1, so 0 or a negative value shows no length.
     * Otherwise the text comes from CommonUtil.getFormatMMSS.
     */
    public String getVideoLongStr() {

        if(duration < 1){
            return "";
        }
        return CommonUtil.INSTANCE.getFormatMMSS(duration);
    }

    /**
     * The write order defines the layout that the Parcel constructor reads back, so change both
     * together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeFloat(progress);
        dest.writeString(qustionType);
        dest.writeString(url);
        dest.writeInt(position);
        dest.writeInt(state);
        dest.writeLong(tempId);
        dest.writeInt(interactionType);
        dest.writeByte((byte) (isErrorUpload ? 1 : 0));
        dest.writeLong(duration );
        dest.writeFloat(res_ratio);
        dest.writeString(res_content);
        dest.writeParcelable(config,flags);
        dest.writeString(videoPath);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Required by Parcelable. It rebuilds beans through the protected Parcel constructor and sizes
     * arrays when lists of beans are unparcelled.
     */
    public static final Parcelable.Creator<DragBean> CREATOR = new Parcelable.Creator<DragBean>() {
        @Override
        public DragBean createFromParcel(Parcel in) {
            return new DragBean(in);
        }

        @Override
        public DragBean[] newArray(int size) {
            return new DragBean[size];
        }
    };
}

/*
 * Gathers the story type, target, author, tags, location, chosen images and edited rich-text
 * items, plus a flag for returning to editing. Being Serializable lets it travel in an Intent or
 * Bundle. Java serialization only succeeds if the SendTo, ImageInfo and EditItem objects it holds,
 * and the lists containing them, are serializable too.
 */
package com.lorvelix.bigbang.ui.ugc.publish.bean;

import com.lorvelix.bigbang.common.imageselector.model.ImageInfo;
import com.lorvelix.bigbang.common.view.xrichedito.EditItem;
import com.lorvelix.bigbang.ui.ugc.browse.model.SendTo;

import java.io.Serializable;
import java.util.List;

/**
 *  发布故事是需要传递的数据
 * */

public class UGCBean implements Serializable {
    private int story_type; // 发布故事的类型
    private int to_user;
    private int from;
    private String id;
    private String creater;
    private SendTo sendTo;
    private String tags;
    private String poi;
    private String groupId;

    /**
     * Longitude and latitude are kept as strings, so any parsing or formatting is left to the
     * callers.
     */
    private String geo_lng;
    private String geo_lat;

    private List<ImageInfo> mSelectImages;
    private List<EditItem> editItemList;

    /**
     * The boolean accessors follow bean naming as isBackEdit and setBackEdit.
     */
    private boolean isBackEdit;

    public boolean isBackEdit() {
        return isBackEdit;
    }

    public void setBackEdit(boolean backEdit) {
        isBackEdit = backEdit;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public int getTo_user() {
        return to_user;
    }

    public void setTo_user(int to_user) {
        this.to_user = to_user;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public String getGeo_lng() {
        return geo_lng;
    }

    public void setGeo_lng(String geo_lng) {
        this.geo_lng = geo_lng;
    }

    public String getGeo_lat() {
        return geo_lat;
    }

    public void setGeo_lat(String geo_lat) {
        this.geo_lat = geo_lat;
    }

    /**
     * Getters return the stored lists themselves, so changes a caller makes show up in this bean.
     */
    public List<EditItem> getEditItemList() {
        return editItemList;
    }

    public void setEditItemList(List<EditItem> editItemList) {
        this.editItemList = editItemList;
    }

    /**
     * The accessors keep the field's m prefix, giving getmSelectImages and setmSelectImages.
     */
    public List<ImageInfo> getmSelectImages() {
        return mSelectImages;
    }

    public void setmSelectImages(List<ImageInfo> mSelectImages) {
        this.mSelectImages = mSelectImages;
    }


    public int getStory_type() {
        return story_type;
    }

    public void setStory_type(int story_type) {
        this.story_type = story_type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreater() {
        return creater;
    }

    public void setCreater(String creater) {
        this.creater = creater;
    }

    public SendTo getSendTo() {
        return sendTo;
    }

    public void setSendTo(SendTo sendTo) {
        this.sendTo = sendTo;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getPoi() {
        return poi;
    }

    public void setPoi(String poi) {
        this.poi = poi;
    }
}

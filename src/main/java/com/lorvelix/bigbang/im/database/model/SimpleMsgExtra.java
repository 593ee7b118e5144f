/*
 * Realm-stored media metadata for a message: width, height, duration and size. A MsgExtraModel is
 * copied in when a message is saved, and the values are read back through plain getters and
 * chaining setters.
 */
package com.lorvelix.bigbang.im.database.model;

import com.lorvelix.bigbang.im.model.MsgExtraModel;

import io.realm.RealmObject;
import io.realm.annotations.RealmClass;

@RealmClass
public class SimpleMsgExtra extends RealmObject {

    private int mWidth;

    private int mHeight;

    private long mDuration;

    private int mSize;

    /**
     * Realm needs this public no-argument constructor to build instances when reading stored rows.
     */
    public SimpleMsgExtra(){}

    public SimpleMsgExtra(MsgExtraModel msgExtraModel){
        // A null source leaves all four fields at zero instead of throwing, so a stored row of
        // zeros can come from a missing source.
        if(null == msgExtraModel){
            return;
        }
        this.mWidth = msgExtraModel.getWidth();
        this.mHeight = msgExtraModel.getHeight();
        this.mDuration = msgExtraModel.getDuration();
        this.mSize = msgExtraModel.getSize();
    }

    public int getWidth() {
        return mWidth;
    }

    public SimpleMsgExtra setWidth(int width) {
        this.mWidth = width;
        return this;
    }

    public int getHeight() {
        return mHeight;
    }

    public SimpleMsgExtra setHeight(int height) {
        this.mHeight = height;
        return this;
    }

    public long getDuration() {
        return mDuration;
    }

    public SimpleMsgExtra setDuration(int duration) {
        this.mDuration = duration;
        return this;
    }

    public int getSize() {
        return mSize;
    }

    public SimpleMsgExtra setSize(int size) {
        this.mSize = size;
        return this;
    }
}

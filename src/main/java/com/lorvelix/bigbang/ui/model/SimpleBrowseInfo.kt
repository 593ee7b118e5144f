/*
 * Carries one browsable item through the IBrowseInfo getters and lets Android pass it between
 * components as a Parcelable. An instance comes from a SimpleMsgModel, from a Parcel through
 * CREATOR, or from the empty constructor the others delegate to. writeToParcel and the Parcel
 * constructor must handle the seven fields in the same order.
 */
package com.lorvelix.bigbang.ui.model

import android.os.Parcel
import android.os.Parcelable

import com.lorvelix.bigbang.im.database.model.SimpleMsgModel
import com.lorvelix.bigbang.im.model.MsgExtraModel
import com.lorvelix.bigbang.ui.listener.IBrowseInfo

/**
 * Describe 简单的图片浏览信息
 */
class SimpleBrowseInfo : IBrowseInfo, Parcelable {
    var mId: String = ""
    var mUid: String = ""
    var mName: String? = ""
    var mThumbnailUrl: String = ""
    var mOriUrl: String? = ""
    /**
     * Starts at 1 and changes only through setBrowseType or a parcel.
     */
    var mType: Int = 1
    var mExtraInfo: MsgExtraModel? = null

    /**
     * The message content becomes both the thumbnail and the original URL, and mName keeps its
     * empty default.
     */
    constructor(msgModel: SimpleMsgModel) : this() {
        mId = msgModel.id
        mUid = msgModel.senderId
        mThumbnailUrl = msgModel.content
        mOriUrl = msgModel.content
        mExtraInfo = MsgExtraModel(msgModel.extra)
    }

    override fun getId(): String {
        return mId
    }

    override fun getOwnerId(): String {
        return mUid
    }

    override fun getName(): String? {
        return mName
    }

    override fun getBrowseType(): Int {
        return mType
    }

    override fun getNormalUrl(): String {
        return mThumbnailUrl
    }

    override fun getOriginUrl(): String? {
        return mOriUrl
    }

    override fun getExtraInfo(): MsgExtraModel? {
        return mExtraInfo
    }

    override fun setBrowseType(type: Int) {
        mType = type
    }

    /**
     * Reads fields in the exact order writeToParcel writes them; moving one line on either side
     * shifts every later value.
     */
    constructor(parcel: Parcel) : this() {
        mId = parcel.readString()
        mUid = parcel.readString()
        mName = parcel.readString()
        mThumbnailUrl = parcel.readString()
        mOriUrl = parcel.readString()
        mType = parcel.readInt()
        mExtraInfo = parcel.readParcelable(MsgExtraModel::class.java.classLoader)
    }

    constructor() {}
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(mId)
        parcel.writeString(mUid)
        parcel.writeString(mName)
        parcel.writeString(mThumbnailUrl)
        parcel.writeString(mOriUrl)
        parcel.writeInt(mType)
        parcel.writeParcelable(this.mExtraInfo, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SimpleBrowseInfo> {
        override fun createFromParcel(parcel: Parcel): SimpleBrowseInfo {
            return SimpleBrowseInfo(parcel)
        }

        /**
         * Returns an array of nulls sized for the caller to fill.
         */
        override fun newArray(size: Int): Array<SimpleBrowseInfo?> {
            return arrayOfNulls(size)
        }
    }
}

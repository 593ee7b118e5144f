/*
 * Holds one image's browse data, built either from a DragBean or read back from a Parcel, and
 * exposes it through the IBrowseInfo getters. The Parcel constructor reads the fields in exactly
 * the order writeToParcel writes them. Adding or reordering a field must change both, or every
 * later field is read from the wrong slot.
 */
package com.lorvelix.bigbang.ui.adapter.createimage

import android.os.Parcel
import android.os.Parcelable

import com.lorvelix.bigbang.im.model.MsgExtraModel
import com.lorvelix.bigbang.ui.listener.IBrowseInfo

class DragBrowseInfo() : IBrowseInfo, Parcelable {

    var mId: String = ""
    var mUid: String = ""
    var mName: String? = ""
    var mThumbnailUrl: String = ""
    var mOriUrl: String? = ""

    /**
     * The browse type defaults to 1 and can be changed later through setBrowseType.
     */
    var mType: Int = 1
    var mExtraInfo: MsgExtraModel? = null

    /**
     * Uses the bean's url as both the thumbnail and the original, turns its id into a string and
     * wraps its imageInfo in a MsgExtraModel. mUid and mName keep their empty defaults.
     */
    constructor(msgModel: DragBean) : this() {
        msgModel.let {
            mId = it.id.toString()
            mThumbnailUrl = it.url
            mOriUrl = it.url
            mExtraInfo = MsgExtraModel(it.imageInfo)
        }
    }

    constructor(parcel: Parcel) : this() {
        mId = parcel.readString()
        mUid = parcel.readString()
        mName = parcel.readString()
        mThumbnailUrl = parcel.readString()
        mOriUrl = parcel.readString()
        mType = parcel.readInt()
        // Passing MsgExtraModel's class loader lets the nested Parcelable be recreated.
        mExtraInfo = parcel.readParcelable(MsgExtraModel::class.java.classLoader)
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
        this.mType = type
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(mId)
        parcel.writeString(mUid)
        parcel.writeString(mName)
        parcel.writeString(mThumbnailUrl)
        parcel.writeString(mOriUrl)
        parcel.writeInt(mType)
        parcel.writeParcelable(mExtraInfo, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DragBrowseInfo> {
        override fun createFromParcel(parcel: Parcel): DragBrowseInfo {
            return DragBrowseInfo(parcel)
        }

        override fun newArray(size: Int): Array<DragBrowseInfo?> {
            return arrayOfNulls(size)
        }
    }
}

/*
 * Holds an owner's uid, nickname and avatar, all nullable, and copies them to and from an Android
 * Parcel. writeToParcel and the Parcel constructor use the same three-string order, so a new field
 * must be added at the same position in both.
 */
package com.lorvelix.bigbang.im.model

import android.os.Parcel
import android.os.Parcelable

import com.lorvelix.bigbang.base.interfaces.IBaseModel

open class OwnerInfo() : IBaseModel, Parcelable {
    var uid: String? = null
    var nickname: String? = null
    var avatar: String? = null

    constructor(parcel: Parcel) : this() {
        uid = parcel.readString()
        nickname = parcel.readString()
        avatar = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uid)
        parcel.writeString(nickname)
        parcel.writeString(avatar)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android's Parcelable lookup finds it as a static field on the class.
     */
    companion object CREATOR : Parcelable.Creator<OwnerInfo> {
        override fun createFromParcel(parcel: Parcel): OwnerInfo {
            return OwnerInfo(parcel)
        }

        override fun newArray(size: Int): Array<OwnerInfo?> {
            return arrayOfNulls(size)
        }
    }
}

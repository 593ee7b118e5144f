/*
 * Carries one member's uid, group id, role, join method and creation time, and moves them through
 * an Android Parcel. The Parcel constructor reads fields in exactly the order writeToParcel writes
 * them. That order is not declaration order, since join_method comes before ctime, so both must
 * change together.
 */
package com.lorvelix.bigbang.im.model

import android.os.Parcel
import android.os.Parcelable

import com.lorvelix.bigbang.base.interfaces.IBaseModel

open class MemberInfo() : IBaseModel, Parcelable {

    var uid: String? = null
    var group_id: String? = null
    var role: Int? = 0
    var ctime: String? = null
    var join_method: Int = 0

    constructor(parcel: Parcel) : this() {
        uid = parcel.readString()
        group_id = parcel.readString()
        // role goes through writeValue and readValue so a null role survives the round trip.
        role = parcel.readValue(Int::class.java.classLoader) as? Int
        join_method = parcel.readInt()
        ctime = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uid)
        parcel.writeString(group_id)
        parcel.writeValue(role)
        parcel.writeInt(join_method)
        parcel.writeString(ctime)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MemberInfo> {
        override fun createFromParcel(parcel: Parcel): MemberInfo {
            return MemberInfo(parcel)
        }

        override fun newArray(size: Int): Array<MemberInfo?> {
            return arrayOfNulls(size)
        }
    }
}

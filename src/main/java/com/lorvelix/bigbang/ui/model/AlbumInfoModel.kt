/*
 * Carries one album's fields and lets Android pass it between components as a Parcelable.
 * writeToParcel writes every field in a fixed order, and the Parcel constructor reads them back in
 * that same order, so CREATOR can rebuild an equal copy. The nested UserInfoModel travels as its
 * own Parcelable inside the same parcel.
 */
package com.lorvelix.bigbang.ui.model

import android.os.Parcel
import android.os.Parcelable

import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.im.model.UserInfoModel

class AlbumInfoModel : IBaseModel, Parcelable {
    var album_id: String? = null
    var uid: String? = null
    var name: String? = null
    var thumbnail: String? = null
    var is_public: String? = null
    var is_owner: String? = null
    var is_use: String? = null
    var is_like: String? = null
    var by_team: String? = null
    var add_score: String? = null
    var total_like_count: String? = null
    var ctime: String? = null
    var title_type: Int = 0
    var user_grade: String? = null
    var total_grade: Float = 0f
    var total_grade_count: Float = 0f
    var audit_stat: Int = 0
    var audit_name: String? = null
    var user_info: UserInfoModel? = null


    constructor()

    /**
     * Reads must match writeToParcel exactly in order and type. Adding a field in only one of the
     * two places shifts every later read and corrupts the rest of the object.
     */
    constructor(parcel: Parcel) : this() {
        album_id = parcel.readString()
        uid = parcel.readString()
        name = parcel.readString()
        thumbnail = parcel.readString()
        is_public = parcel.readString()
        is_owner = parcel.readString()
        is_use = parcel.readString()
        is_like = parcel.readString()
        by_team = parcel.readString()
        add_score = parcel.readString()
        total_like_count = parcel.readString()
        ctime = parcel.readString()
        title_type = parcel.readInt()
        user_grade = parcel.readString()
        total_grade = parcel.readFloat()
        total_grade_count = parcel.readFloat()
        audit_stat = parcel.readInt()
        audit_name = parcel.readString()
        // Passes UserInfoModel's class loader so the nested Parcelable's class can be found; a
        // null written there reads back as null.
        user_info = parcel.readParcelable(UserInfoModel::class.java.classLoader)
    }

    /**
     * The write order here is the contract with the Parcel constructor. Strings, Ints and Floats
     * are interleaved, so a mismatch makes later reads take the wrong type.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(album_id)
        parcel.writeString(uid)
        parcel.writeString(name)
        parcel.writeString(thumbnail)
        parcel.writeString(is_public)
        parcel.writeString(is_owner)
        parcel.writeString(is_use)
        parcel.writeString(is_like)
        parcel.writeString(by_team)
        parcel.writeString(add_score)
        parcel.writeString(total_like_count)
        parcel.writeString(ctime)
        parcel.writeInt(title_type)
        parcel.writeString(user_grade)
        parcel.writeFloat(total_grade)
        parcel.writeFloat(total_grade_count)
        parcel.writeInt(audit_stat)
        parcel.writeString(audit_name)
        parcel.writeParcelable(user_info, flags)
    }

    override fun describeContents(): Int = 0

    /**
     * newArray returns nulls for the framework to fill, so size 3 gives three null slots.
     */
    companion object CREATOR : Parcelable.Creator<AlbumInfoModel> {
        override fun createFromParcel(parcel: Parcel): AlbumInfoModel {
            return AlbumInfoModel(parcel)
        }

        override fun newArray(size: Int): Array<AlbumInfoModel?> {
            return arrayOfNulls(size)
        }
    }
}

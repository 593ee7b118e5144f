/*
 * Describes one album title type and parcels it field by field so it can cross Android component
 * boundaries. The Parcel constructor reads fields in the same order that writeToParcel writes
 * them, and CREATOR builds instances through that constructor.
 */
package com.lorvelix.bigbang.ui.model

import android.os.Parcel
import android.os.Parcelable

import com.lorvelix.bigbang.base.interfaces.IBaseModel

class AlbumTitleTypeModel : IBaseModel, Parcelable {
    var type_id: String? = null
    var parent_type_id: String? = null
    var module_id: String? = null
    var name: String? = null
    var icon: String? = null
    var item_count: String? = null
    var show_order: String? = null
    var status: String? = null
    var group_num: Int = 0
    var ctime: String? = null


    constructor()

    /**
     * Read order mirrors writeToParcel. group_num is the only Int among the Strings, so it must
     * stay ninth in both methods.
     */
    constructor(parcel: Parcel) : this() {
        type_id = parcel.readString()
        parent_type_id = parcel.readString()
        module_id = parcel.readString()
        name = parcel.readString()
        icon = parcel.readString()
        item_count = parcel.readString()
        show_order = parcel.readString()
        status = parcel.readString()
        group_num = parcel.readInt()
        ctime = parcel.readString()
    }

    /**
     * Any new field must be written here and read in the constructor at the same position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type_id)
        parcel.writeString(parent_type_id)
        parcel.writeString(module_id)
        parcel.writeString(name)
        parcel.writeString(icon)
        parcel.writeString(item_count)
        parcel.writeString(show_order)
        parcel.writeString(status)
        parcel.writeInt(group_num)
        parcel.writeString(ctime)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<AlbumTitleTypeModel> {
        override fun createFromParcel(parcel: Parcel): AlbumTitleTypeModel {
            return AlbumTitleTypeModel(parcel)
        }

        /**
         * Returns an array of nulls of the given size.
         */
        override fun newArray(size: Int): Array<AlbumTitleTypeModel?> {
            return arrayOfNulls(size)
        }
    }
}

/*
 * Holds room settings from the configuration response: location options as name/value pairs,
 * visitor entry limits for groups, and join settings for public groups. RoomOptionModel is also
 * Parcelable, so options can pass through Android Parcels. Its parcel constructor must read fields
 * in the same order that writeToParcel writes them.
 */
package com.lorvelix.bigbang.common.config.model

import android.os.Parcel
import android.os.Parcelable

import com.lorvelix.bigbang.base.interfaces.IBaseModel

import java.io.Serializable

class RoomConfigModel : IBaseModel, Serializable {
    var lbs_option: List<RoomOptionModel>? = null
    var visitor_enter_group_limit: VisitorConfigModel? = null
    var join_group_if_owner_no_certificate:GroupJoinConfigModel?=null


    class RoomOptionModel : IBaseModel, Serializable, Parcelable {
        var name: String? = null
        var value: Int? = null

        constructor()

        /**
         * Reads name and then value, the same order writeToParcel uses. The safe cast turns a null
         * or non-Int value into null.
         */
        constructor(parcel: Parcel) : this() {
            name = parcel.readString()
            val value1 = parcel.readValue(Int::class.java.classLoader)
            value = value1 as? Int
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(name)
            // writeValue keeps a null value, so it comes back as null instead of zero.
            parcel.writeValue(value)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * The companion is named CREATOR, so the Parcelable framework finds it as the static
         * creator field.
         */
        companion object CREATOR : Parcelable.Creator<RoomOptionModel> {
            override fun createFromParcel(parcel: Parcel): RoomOptionModel {
                return RoomOptionModel(parcel)
            }

            /**
             * Returns an array of nulls of the requested size for the framework to fill.
             */
            override fun newArray(size: Int): Array<RoomOptionModel?> {
                return arrayOfNulls(size)
            }
        }


    }

    /**
     * 公开群加入配置
     */
    class GroupJoinConfigModel:IBaseModel,Serializable{
        var public_to_private: Int?=null
        var max_pass_member: Int?=null
    }


    /**
     * 群访客入群配置
     */
    class VisitorConfigModel : IBaseModel, Serializable {
        var owner_no_certificate: Int? = null
        var owner_no_online: Int? = null
        var owner_no_high_certificate: Int? = null
    }
}

/*
 * Holds one interaction setting as plain fields and carries it across Android Parcels.
 * writeToParcel writes the eight fields in a fixed order, and the Parcel constructor, reached
 * through the CREATOR companion, reads them back in that same order. The class can also travel
 * through Java serialization.
 */
package com.lorvelix.bigbang.ui.model.interact

import android.os.Parcel
import android.os.Parcelable
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import java.io.Serializable

class InteractConfig() : IBaseModel, Parcelable, Serializable {
    var config_type: Int = 0
    var option_type: Int = 0
    var option_num: Int = 0
    var answer: String? = null // 字符串类型
    var add_score: Int = 0
    var by_team: Int = 0
    var config_id: Int = 0
    var is_public: Int = 0

    /**
     * Reads must follow exactly the order writeToParcel uses; adding, dropping or reordering a
     * field on one side only shifts every later value into the wrong property.
     */
    constructor(parcel: Parcel) : this() {
        config_type = parcel.readInt()
        option_type = parcel.readInt()
        option_num = parcel.readInt()
        answer = parcel.readString()
        add_score = parcel.readInt()
        by_team = parcel.readInt()
        config_id = parcel.readInt()
        is_public = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(config_type)
        parcel.writeInt(option_type)
        parcel.writeInt(option_num)
        parcel.writeString(answer)
        parcel.writeInt(add_score)
        parcel.writeInt(by_team)
        parcel.writeInt(config_id)
        parcel.writeInt(is_public)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<InteractConfig> {
        override fun createFromParcel(parcel: Parcel): InteractConfig {
            return InteractConfig(parcel)
        }

        override fun newArray(size: Int): Array<InteractConfig?> {
            return arrayOfNulls(size)
        }
    }

}

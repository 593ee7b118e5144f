/*
 * A Parcelable holder for a Baidu map point of interest and a RoomOptionModel limitation, both
 * nullable. It lets the pair be passed between Android components through a Parcel.
 */
package com.lorvelix.bigbang.ui.model

import android.os.Parcel
import android.os.Parcelable
import com.baidu.mapapi.search.core.PoiInfo
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.common.config.model.RoomConfigModel

class LocaleInfoModel():IBaseModel, Parcelable{
    var mPoi: PoiInfo? =null
    var mLimitation: RoomConfigModel.RoomOptionModel? =null

    /**
     * Reads the fields in the order writeToParcel writes them: the point of interest first, then
     * the limitation. Changing one order without the other mixes up the values.
     */
    constructor(parcel: Parcel) : this() {
        mPoi=parcel.readParcelable(PoiInfo::class.java.classLoader)
        mLimitation=parcel.readParcelable(RoomConfigModel.RoomOptionModel::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(mPoi, flags)
        parcel.writeParcelable(mLimitation, flags)
    }

    /**
     * Returns 0 because no file descriptors are flagged among the contents.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android rebuilds instances through this companion named CREATOR; newArray gives an all-null
     * array of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<LocaleInfoModel> {
        override fun createFromParcel(parcel: Parcel): LocaleInfoModel {
            return LocaleInfoModel(parcel)
        }

        override fun newArray(size: Int): Array<LocaleInfoModel?> {
            return arrayOfNulls(size)
        }
    }
}

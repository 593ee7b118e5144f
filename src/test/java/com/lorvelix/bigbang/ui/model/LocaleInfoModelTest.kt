package com.lorvelix.bigbang.ui.model

import android.content.Intent
import android.os.Parcel
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.PoiInfo
import com.lorvelix.bigbang.common.config.model.RoomConfigModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A location group's chosen place and join limit travel to the next screen as "group_locale". */
@RunWith(RobolectricTestRunner::class)
class LocaleInfoModelTest {

    @Test
    fun placeAndLimitSurviveTheIntent() {
        val locale = LocaleInfoModel()
        locale.mPoi = PoiInfo().apply {
            name = "外滩"
            address = "黄浦区中山东一路"
            city = "上海市"
            province = "上海市"
            location = LatLng(31.24, 121.49)
        }
        locale.mLimitation = RoomConfigModel.RoomOptionModel().apply {
            name = "3km"
            value = 3000
        }
        val intent = Intent().putExtra("group_locale", locale)

        val parcel = Parcel.obtain()
        intent.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val read = Intent.CREATOR.createFromParcel(parcel).getParcelableExtra<LocaleInfoModel>("group_locale")!!
        parcel.recycle()

        assertEquals("外滩", read.mPoi?.name)
        assertEquals("黄浦区中山东一路", read.mPoi?.address)
        assertEquals(31.24, read.mPoi?.location?.latitude!!, 0.0)
        assertEquals(121.49, read.mPoi?.location?.longitude!!, 0.0)
        assertEquals("3km", read.mLimitation?.name)
        assertEquals(3000, read.mLimitation?.value)
    }
}

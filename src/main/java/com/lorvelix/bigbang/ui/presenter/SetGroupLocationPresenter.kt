/*
 * Builds the choices for a group-location type picker, pairing each localized type name with a
 * highlighted and a gray icon, two border drawables and a numeric type code taken from the same
 * index.
 */
package com.lorvelix.bigbang.ui.presenter

import android.app.Activity
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.ui.model.LocationTypeItemModel

class SetGroupLocationPresenter(activity: Activity) : BasePoiSearchPresenter(activity) {

    private val IMAGE_TYPE_SELECTED = intArrayOf(R.mipmap.ic_region_light, R.mipmap.ic_building_light, R.mipmap.ic_school_light, R.mipmap.ic_location_light)
    private val IMAGE_TYPE_DESELECTED = intArrayOf(R.mipmap.ic_region_gray, R.mipmap.ic_building_gray, R.mipmap.ic_school_gray, R.mipmap.ic_location_gray)

    /**
     * Items come out in string-array order, all deselected. The array may hold at most four names,
     * because index i also reads the three four-element arrays; for example, index 2 gets the
     * school icons and code 1.
     */
    fun generateItemModels(): List<LocationTypeItemModel>? {
        val models = ArrayList<LocationTypeItemModel>()
        val typeNames = mContext.resources.getStringArray(R.array.location_type_name)
        for (i in 0 until typeNames.size) {
            val model = LocationTypeItemModel()
            model.mBgSelected = R.drawable.stroke_fc8224_round_corner_5
            model.mBgDeselected = R.drawable.stroke_9d9d9d_round_corner_5
            model.mSelected = false
            model.mTypeNameRes = typeNames[i]
            model.mTypeResSelected = IMAGE_TYPE_SELECTED[i]
            model.mTypeResDeselected = IMAGE_TYPE_DESELECTED[i]
            model.mLocationType = TYPE_LOCATION[i]
            models.add(model)
        }
        return models
    }

    override fun loadData() {
    }

    private val TYPE_LOCATION = intArrayOf(2, 3, 1, 4)

}

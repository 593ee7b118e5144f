/*
 * Describes one location-type item: a selected flag, background and type resources for each state,
 * and a name. All but mSelected start null.
 */
package com.lorvelix.bigbang.ui.model

class LocationTypeItemModel{
    var mSelected: Boolean? =false
    var mBgSelected: Int? = null
    var mBgDeselected: Int? = null
    var mLocationType: Int? = null
    var mTypeResSelected: Int? = null
    var mTypeResDeselected: Int? = null
    var mTypeNameRes: String? = null
}

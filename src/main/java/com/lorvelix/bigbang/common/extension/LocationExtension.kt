/*
 * Reports whether location can be obtained by asking LocationManager whether GPS or network
 * positioning is enabled. Either provider alone is enough.
 */
package com.lorvelix.bigbang.common.extension

import android.content.Context
import android.location.LocationManager

val REQUEST_CODE_FOR_ACTION_LOCATION_SOURCE_SETTINGS = 10

/**
 * 定位服务是否可用
 */
fun Context.isLocServiceEnable(): Boolean {
    val systemService = this.getSystemService(Context.LOCATION_SERVICE)
    // This cast throws if the system returns no location service.
    val locationManager: LocationManager = systemService as LocationManager
    val gps = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER) //gps定位
    val network = locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER) //网络定位
    return gps || network

}

/*
 * Either a location, which may be null, or a failure code with a reason.
 */
package com.lorvelix.bigbang.common.location

import com.baidu.location.BDLocation

/**
 * The outcome of a location request.
 */
interface OnLocationResultListener {
    fun onLocationSucceed(location: BDLocation?)

    fun onLocationFailed(code: Int, reason: String)
}

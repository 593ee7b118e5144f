/*
 * Success may still bring a null result; failure carries a code and a reason.
 */
package com.lorvelix.bigbang.common.location

import com.baidu.mapapi.search.poi.PoiResult

/**
 * The outcome of a place search or suggestion.
 */
interface OnSearchResultListener {
    fun onSearchSuccess(result: PoiResult?)

    fun onSearchFailed(code: Int, reason: String)
}

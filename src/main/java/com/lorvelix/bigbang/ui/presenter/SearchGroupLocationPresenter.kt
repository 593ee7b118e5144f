/*
 * Looks up place suggestions with the Baidu SuggestionSearch, limited to the city of the last
 * known location, and orders POI lists by distance from that location. One SuggestionSearch is
 * created lazily and reused, and each search installs the caller's listener on it before making
 * the request.
 */
package com.lorvelix.bigbang.ui.presenter

import android.app.Activity
import android.text.TextUtils

import com.baidu.location.BDLocation
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.PoiInfo
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener
import com.baidu.mapapi.search.sug.SuggestionSearch
import com.baidu.mapapi.search.sug.SuggestionSearchOption
import com.baidu.mapapi.utils.DistanceUtil
import com.lorvelix.bigbang.common.location.LocationService
import com.lorvelix.log.CommonLogger

import java.util.Collections
import java.util.Comparator

class SearchGroupLocationPresenter(activity: Activity) : BasePoiSearchPresenter(activity) {

    /*
   取poi搜索
    */
    private var mSuggestSearch: SuggestionSearch? = null

    private val TAG = "IMLogic#" + this.javaClass.getSimpleName()

    /**
     * 获取搜索
     */
    private val suggestSearch: SuggestionSearch
        get() {
            // Created on first access only, so every search from this presenter shares one
            // instance.
            if (mSuggestSearch == null) {
                mSuggestSearch = SuggestionSearch.newInstance()
            }
            return mSuggestSearch!!
        }

    /*
     开始搜索poi信息
     @param keyWord
     @param listener
      */
    fun startSuggestSearch(keyWord: String, listener: OnGetSuggestionResultListener) {
        CommonLogger.i(TAG, "startSuggestSearch keyWord=$keyWord")
        // An empty keyword or an invalid location returns without a request, so the listener is
        // never called.
        if (TextUtils.isEmpty(keyWord)) return
        if (!LocationService.getInstance().locationIsValid()) return
        var location = LocationService.getInstance().lastLocation
        val poiCitySearchOption = SuggestionSearchOption()
        poiCitySearchOption.mKeyword = keyWord
        poiCitySearchOption.mCity = location.city
        suggestSearch.setOnGetSuggestionResultListener(listener)
        suggestSearch.requestSuggestion(poiCitySearchOption)

    }

    override fun loadData() {

    }


    /**
     * Sorts the given list in place and returns the same list, nearest first; for example, a POI
     * 120 m away goes before one 300 m away.
     */
    fun sortPoi( poiInfos : List<PoiInfo>) : List<PoiInfo> {
        Collections.sort(poiInfos, object : Comparator<PoiInfo?> {
            override fun compare(lhs: PoiInfo?,rhs: PoiInfo?): Int {
                // With no last location every pair compares equal, and because Collections.sort is
                // stable the input order is kept.
                val location: BDLocation =LocationService.getInstance().getLastLocation() ?: return 0
                val llLocation = LatLng(location.getLatitude(), location.getLongitude())
                val distanceLeft: Double = DistanceUtil.getDistance(llLocation, lhs?.location)
                val distanceRight=DistanceUtil.getDistance(llLocation, rhs?.location)
                return distanceLeft.compareTo(distanceRight)
            }
        });
        return poiInfos
    }

}

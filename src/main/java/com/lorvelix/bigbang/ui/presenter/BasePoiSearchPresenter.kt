/*
 * Runs keyword searches for nearby points of interest through the Baidu map SDK and one-shot
 * location requests through LocationService, and reports each to a listener the caller passes in.
 * A search call checks a busy flag, the keyword and the location in turn. If all pass, it stores
 * the listener and hands a nearby-search option to a PoiSearch created on first use. The shared
 * poiSearchResultListener clears the busy flag and forwards success or failure to the stored
 * listener. requestLocation registers mLocationListener with LocationService, and that listener
 * unregisters itself and stops the service on the first valid fix.
 */
package com.lorvelix.bigbang.ui.presenter

import android.app.Activity
import android.text.TextUtils
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener
import com.baidu.mapapi.search.poi.PoiDetailResult
import com.baidu.mapapi.search.poi.PoiDetailSearchResult
import com.baidu.mapapi.search.poi.PoiIndoorResult
import com.baidu.mapapi.search.poi.PoiNearbySearchOption
import com.baidu.mapapi.search.poi.PoiResult
import com.baidu.mapapi.search.poi.PoiSearch
import com.baidu.mapapi.search.poi.PoiSortType
import com.lorvelix.bigbang.base.activity.BaseActivity
import com.lorvelix.bigbang.base.presenter.BasePresenter
import com.lorvelix.bigbang.common.location.LocationService
import com.lorvelix.bigbang.common.location.OnLocationPermissionCallback
import com.lorvelix.bigbang.common.location.OnLocationResultListener
import com.lorvelix.bigbang.common.location.OnSearchResultListener
import com.lorvelix.log.CommonLogger

/**
 * desc  : 地址搜索基类
 */
open class BasePoiSearchPresenter(activity: Activity) : BasePresenter(activity) {

    private val TAG = "IMLogic#" + javaClass.simpleName
    private var mPoiSearch: PoiSearch? = null
    /**
     * True from the moment a search is sent until onGetPoiResult arrives, so only one search runs
     * at a time and mSearchResultListener belongs to that search.
     */
    private var mIsSearching = false
    private var mRegistered : Boolean? = false
    private var mLocationResultListener: OnLocationResultListener? = null
    private var mSearchResultListener: OnSearchResultListener? = null

    fun checkLocationPermission(): Boolean {
        return LocationService.getInstance().checkLocationPermission(mContext as BaseActivity)
    }

    fun requestLocationPermission(listener: OnLocationPermissionCallback) {
        LocationService.getInstance().requestLocationPermission(mContext as BaseActivity, listener)
    }

    // 地址搜索
    private var poiSearchResultListener: OnGetPoiSearchResultListener? =
            object : OnGetPoiSearchResultListener {
                override fun onGetPoiDetailResult(poiDetailResult: PoiDetailResult?) {}

                override fun onGetPoiResult(result: PoiResult?) {
                    // Cleared before either answer, so a listener that searches again at once is
                    // not reported as too quick.
                    mIsSearching = false
                    if (result?.error == SearchResult.ERRORNO.NO_ERROR) {
                        mSearchResultListener?.onSearchSuccess(result)
                    } else {
                        // A null result is reported as status 0 with the name RESULT_NOT_FOUND.
                        mSearchResultListener?.onSearchFailed(result?.status ?: 0,
                                (result?.error ?: SearchResult.ERRORNO.RESULT_NOT_FOUND).name)
                    }
                }

                override fun onGetPoiDetailResult(poiDetailSearchResult: PoiDetailSearchResult?) {}

                override fun onGetPoiIndoorResult(poiIndoorResult: PoiIndoorResult?) {}
            }

    /**
     * The result listener is attached only when the instance is created, and every later search
     * reuses the same PoiSearch.
     */
    private fun getPoiSearch(): PoiSearch {
        if(mPoiSearch == null){
            mPoiSearch = PoiSearch.newInstance()
            mPoiSearch?.setOnGetPoiSearchResultListener(poiSearchResultListener)
        }
        return mPoiSearch!!
    }

    override fun loadData() {}

    open fun unRegisteredLocationListener(){
        if (!mRegistered!!) {
            return
        }
        LocationService.getInstance().unRegisterListener(mLocationListener)
        LocationService.getInstance().stop()
    }

    open fun performPoiSearch(keyWord: String, size: Int, listener: OnSearchResultListener) {
        // Searches around LocationService's last known location, which fails with -2 if it is not
        // valid.
        performPoiSearch(LocationService.getInstance()?.lastLocation, keyWord, size, listener)
    }

    open fun performPoiSearch(location: BDLocation?, keyWord: String, size: Int, listener: OnSearchResultListener) {
        CommonLogger.i(TAG, "performPoiSearch keyWord=$keyWord, size=$size")

        // Checks run in this order: busy (-3), empty keyword (-1), invalid location (-2). A
        // rejected call answers the listener passed in, not the stored one.
        if (mIsSearching) {
            listener.onSearchFailed(-3, "operation too quickly")
            return
        }

        if (TextUtils.isEmpty(keyWord)) {
            listener.onSearchFailed(-1, "empty search string")
            return
        }
        if (!LocationService.getInstance().locationIsValid(location)) {
            listener.onSearchFailed(-2, "bad location")
            return
        }
        // The flag and listener are set only after every check passes, so a rejected call neither
        // blocks later searches nor replaces the listener of a running one.
        mIsSearching = true
        mSearchResultListener = listener
        val option = PoiNearbySearchOption()
        location?.let { option.location(LatLng(location.latitude, location.longitude)) }
        // The radius is 10 * 1000 = 10000. Results come back nearest first, with at most size
        // entries per page.
        option.radius(10 * 1000)
        option.keyword(keyWord)
        option.pageCapacity(size)
        option.tag(keyWord)
        option.sortType = PoiSortType.distance_from_near_to_far
        getPoiSearch()?.searchNearby(option)
    }

    /***
     * 开始定位----回调在OnLocationResultListener
     */
    open fun requestLocation(listener: OnLocationResultListener){
        // Stored before registering, so the callback already has a listener to report to.
        mLocationResultListener = listener
        LocationService.getInstance().registerListener(mLocationListener)
        mRegistered = true
        LocationService.getInstance().requestLocation(false)
    }

    /**
     * An invalid fix is reported as a failure and the listener stays registered for a later fix. A
     * valid fix unregisters and stops the service before it is passed on.
     */
    private val mLocationListener = object : BDAbstractLocationListener() {
        override fun onReceiveLocation(location: BDLocation?) {
            if(!LocationService.getInstance().locationIsValid(location)){
                mLocationResultListener?.onLocationFailed(location!!.locType, location.locationDescribe)
                return
            }
            LocationService.getInstance().unRegisterListener( this )
            LocationService.getInstance().stop();
            mLocationResultListener?.onLocationSucceed(location)
        }
    }
}

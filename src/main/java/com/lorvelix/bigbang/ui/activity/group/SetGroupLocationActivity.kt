/*
 * Lets the user pick a location type and a nearby point of interest for a group, then passes that
 * choice on to the group-name screen. initViews asks the presenter for a location. The location
 * callback runs a POI search for the selected type, and the search callback shows the first hit
 * and enables the next-step button. Picking another type runs the search again and disables the
 * button until results arrive. The user can also open a search screen to pick a different POI, and
 * that pick returns through onActivityResult.
 */
package com.lorvelix.bigbang.ui.activity.group

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.baidu.location.BDLocation
import com.baidu.mapapi.search.core.PoiInfo
import com.baidu.mapapi.search.poi.PoiResult
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.activity.BaseActivity
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.common.location.OnLocationResultListener
import com.lorvelix.bigbang.common.location.OnSearchResultListener
import com.lorvelix.bigbang.ui.presenter.SetGroupLocationPresenter
import com.lorvelix.bigbang.ui.view.LocationTypeItemView
import com.lorvelix.bigbang.utils.ToastUtils
import com.lorvelix.log.CommonLogger

@Deprecated(message = "old")
class SetGroupLocationActivity : BaseActivity() {

    private val TAG = "SetGroupLocationActivity"

    private var mLocationPresenter: SetGroupLocationPresenter? = null
    /**
     * Set when a location arrives before any type view is selected; initViews then runs the
     * deferred search once and clears the flag.
     */
    private var mPendingSearch = false

    /**
     * Matched in onActivityResult to recognise the result coming back from the search screen.
     */
    private val CODE_REQUEST_LOCATION = 99

    private val mResultListener = object: OnLocationResultListener {
        override fun onLocationSucceed(location: BDLocation?) {
            if (mCurSelectView != null && !TextUtils.isEmpty(mCurSelectView?.getLocationTypeName())) {
                // The search uses the selected type's name and asks for 20 results.
                mLocationPresenter?.performPoiSearch(location!!, mCurSelectView!!.getLocationTypeName(), 20, mSearchResultListener)
            } else {
                // Views are not ready yet; the search runs once initViews has selected a type
                mPendingSearch = true
            }
        }

        override fun onLocationFailed(code: Int, reason: String) {

        }
    }

    override fun getPresenter(): SetGroupLocationPresenter {
        // Kept in a field because initViews and every listener reach the presenter through it. If
        // it is still null when initViews runs, list is null and list!! throws.
        mLocationPresenter = SetGroupLocationPresenter(this)
        return mLocationPresenter as SetGroupLocationPresenter
    }

    override fun getView(): View {
        return mRootContainer
    }

    override fun initViews() {
        // Location is requested before the type views exist. A result that lands before
        // mCurSelectView is set is deferred through mPendingSearch.
        mLocationPresenter?.requestLocation(mResultListener)
        val list = mLocationPresenter?.generateItemModels()
        mLocTypeRegion = findViewById<LocationTypeItemView>(R.id.widget_location_type_region)
        mLocTypeBuilding = findViewById<LocationTypeItemView>(R.id.widget_location_type_building)
        mLocTypeSchool = findViewById<LocationTypeItemView>(R.id.widget_location_type_school)
        mLocTypeOther = findViewById<LocationTypeItemView>(R.id.widget_location_type_other)
        // The model list needs at least four entries: indexes 0 to 3 go to region, building,
        // school and other, in that order.
        mLocTypeRegion.bind(list!![0], mSelectListener)
        mLocTypeBuilding.bind(list!![1], mSelectListener)
        mLocTypeSchool.bind(list!![2], mSelectListener)
        mLocTypeOther.bind(list!![3], mSelectListener)
        // Region is preselected, so a search that runs first uses its type name.
        mCurSelectView = mLocTypeRegion
        mCurSelectView?.setChosen(true)
        if (mPendingSearch) {
            mPendingSearch = false
            // Unlike the listener's call, this one passes no location, only the type name and
            // result count.
            mLocationPresenter?.performPoiSearch(mCurSelectView!!.getLocationTypeName(), 20, mSearchResultListener)
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })
        var tv_next_step = findViewById<TextView>(R.id.tv_next_step)
        // Next step stays disabled until a search yields at least one POI.
        tv_next_step.isEnabled = false
        findViewById<TextView>(R.id.tv_address_value).setOnClickListener( object: View.OnClickListener {
            override fun onClick(v: View?) {
                goSearchLocation()
            }
        })
        findViewById<TextView>(R.id.tv_next_step).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                goSetGroupName()
            }
        })
    }

    private fun goSetGroupName() {
        var intent = Intent(this, SetGroupNameActivity::class.java)
        // group_type is fixed at 2. The coordinates are read from mPoiInfo, which updateLocation
        // has shown before the button could be enabled.
        intent.putExtra("group_type", 2)
        intent.putExtra("location_type", mCurSelectView?.getLocationType())
        intent.putExtra("locationTypeName", mCurSelectView?.getLocationTypeName())
        intent.putExtra("group_lat",mPoiInfo?.location?.latitude)
        intent.putExtra("group_lng",mPoiInfo?.location?.longitude)
        startActivity(intent)
    }

    private val mSearchResultListener = object: OnSearchResultListener {
        override fun onSearchSuccess(poiResult: PoiResult?) {
            handleSearchResult(poiResult)
        }

        override fun onSearchFailed(code: Int, reason: String) {
        }
    }

    /**
     * A null result leaves mCurPoiResult as it was and disables next step. A non-null result is
     * kept for the search screen, and its first POI becomes the choice.
     */
    private fun handleSearchResult(poiResult: PoiResult?) {
        if (poiResult == null) {
            var tv_next_step = findViewById<TextView>(R.id.tv_next_step)
            tv_next_step.isEnabled = false
            return
        }
        // Stored before the emptiness check, so an empty result still replaces the earlier one and
        // lets goSearchLocation open the search screen.
        mCurPoiResult = poiResult
        val searchList = poiResult?.allPoi
        if (searchList == null || searchList.isEmpty()) {
            var tv_next_step = findViewById<TextView>(R.id.tv_next_step)
            tv_next_step.isEnabled = false
            return
        }
        for (i in searchList!!.indices) {
            CommonLogger.i(TAG, "handleSearchResult:" + searchList[i].name)
        }
        // For example, if the search returns three POIs, the one at index 0 is shown and kept; the
        // others are only logged.
        mPoiInfo = searchList[0]
        updateLocation(mPoiInfo)
    }

    private fun updateLocation(poiInfo: PoiInfo?) {
        // A null POI leaves the address text and the button state unchanged.
        if (poiInfo == null) return
        val tv_address_value = findViewById<TextView>(R.id.tv_address_value)
        tv_address_value.text = poiInfo!!.name
        val tv_next_step = findViewById<TextView>(R.id.tv_next_step)
        tv_next_step.isEnabled = true
    }

    private fun goSearchLocation() {
        // The search screen is handed the last result, so until a search has returned, only a
        // toast asking the user to choose a location appears.
        if (mCurSelectView == null || mCurPoiResult == null) {
            ToastUtils.show(R.string.txt_choose_group_location)
            return
        }
        var intent = Intent(this, SearchGroupLocationActivity::class.java)
        intent.putExtra("locationTypeName", mCurSelectView?.getLocationTypeName())
        intent.putExtra("locationResult", mCurPoiResult)
        startActivityForResult(intent, CODE_REQUEST_LOCATION)
    }

    private lateinit var mLocTypeRegion: LocationTypeItemView
    private lateinit var mLocTypeBuilding: LocationTypeItemView
    private lateinit var mLocTypeSchool: LocationTypeItemView
    private lateinit var mLocTypeOther: LocationTypeItemView

    /**
     * Tapping the view that is already selected does nothing. Any other tap moves the chosen
     * state, disables next step and starts a new search for that type.
     */
    private var mSelectListener = object: View.OnClickListener {
        override fun onClick(v: View?) {
            if (mCurSelectView == v) return
            mCurSelectView?.setChosen(false)
            mCurSelectView = v as LocationTypeItemView
            mCurSelectView!!.setChosen(true)
            var tv_next_step = findViewById<TextView>(R.id.tv_next_step)
            tv_next_step.isEnabled = false
            mLocationPresenter?.performPoiSearch(mCurSelectView!!.getLocationTypeName(), 20, mSearchResultListener)
        }
    }

    private var mCurSelectView: LocationTypeItemView? = null
    private var mCurPoiResult: PoiResult? = null

    override fun bind(s: String?, data: IBaseModel?, listData: MutableList<Any>?) {

    }

    override fun getContentLayoutId(): Int {
        return R.layout.layout_activity_set_group_location
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the presenter's location listener so results stop coming back to this
        // finished screen.
        mLocationPresenter?.unRegisteredLocationListener()
    }

    private var mPoiInfo: PoiInfo? = null

    /**
     * A pick arrives under "locationChosen"; when there is no data, the chosen POI
     * and the shown address stay.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CODE_REQUEST_LOCATION) {
            mPoiInfo = data?.getParcelableExtra<PoiInfo>("locationChosen") ?: mPoiInfo
            // updateLocation enables next step again whenever a POI is kept, including the one
            // that was already there.
            updateLocation(mPoiInfo)
        }
    }
}

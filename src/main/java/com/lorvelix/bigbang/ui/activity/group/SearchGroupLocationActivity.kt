/*
 * Shows a Baidu map centred on the device's location and lets the user pick a point of interest,
 * either from the list the caller passes in or from searches run through the presenter. Each
 * keystroke runs a suggestion search into one list, while the keyboard's search action refills the
 * main address list; tapping an item in either list returns it to the caller and closes the
 * screen. Tapping the search box plays an animation that collapses the title bar and shrinks the
 * box to reveal a cancel button, and cancel plays it in reverse and clears the suggestions. Sizes
 * used by the animations are measured from the laid-out views on first use and cached in fields
 * where zero means not yet measured. The map recentres only on the first call to onMapLoaded that
 * finds a valid location, whether that call comes from the map-loaded callback or from the
 * location listener.
 */
package com.lorvelix.bigbang.ui.activity.group

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.PoiInfo
import com.baidu.mapapi.search.poi.PoiResult
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.activity.BaseActivity
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.common.extension.bottomExit
import com.lorvelix.bigbang.common.location.LocationService
import com.lorvelix.bigbang.common.location.OnSearchResultListener
import com.lorvelix.bigbang.ui.adapter.SimpleSearchResultAdapter
import com.lorvelix.bigbang.ui.presenter.SearchGroupLocationPresenter

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

/**
 * des: 搜索群圈位置
 */

class SearchGroupLocationActivity :BaseActivity(){
    private val TAG = "IMLogic#" + javaClass.simpleName
    override fun getContentLayoutId(): Int {
        return R.layout.layout_activity_location_search
    }

    override fun initViews() {
        mMap = findViewById<MapView>(R.id.widget_map).map
        initMap()
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = resources.getString(R.string.txt_choose_locale)
        // The caller's list under the "locationResult" extra fills the address list at start;
        // showSearchResult returns early when the extra is missing or empty.
        showSearchResult(intent.getParcelableArrayListExtra<PoiInfo>("locationResult"))
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            onBackPressed()
        }
        findViewById<EditText>(R.id.ed_search_input).setOnEditorActionListener(mEditActionListener)
        findViewById<EditText>(R.id.ed_search_input).addTextChangedListener(mInputWatcher)
        // The cursor stays hidden until the box is tapped, and losing focus hides it again.
        findViewById<EditText>(R.id.ed_search_input).isCursorVisible = false
        findViewById<EditText>(R.id.ed_search_input).setOnClickListener {
            findViewById<EditText>(R.id.ed_search_input).isCursorVisible = true
            animHideTitle() }
        findViewById<EditText>(R.id.ed_search_input).onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if(!hasFocus) {
                findViewById<EditText>(R.id.ed_search_input).isCursorVisible = false
            }
        }
        findViewById<TextView>(R.id.tv_cancel_search).setOnClickListener { animShowTitle() }
        findViewById<FrameLayout>(R.id.layout_search_input).setOnClickListener {animHideTitle() }
    }

    /**
     * Caches the search box's current width on the first call that sees a nonzero value.
     * animHideTitle makes that call before anything has shrunk the box, so the cached value is the
     * full width. A call made before layout reads 0 and leaves the cache unset for the next try.
     */
    private fun getInputLayoutMaxWidth(): Int {
        if(mInputLayoutMaxWidth == 0) {
            mInputLayoutMaxWidth = findViewById<FrameLayout>(R.id.layout_search_input).width
        }
        return mInputLayoutMaxWidth
    }

    /**
     * The distance the box shrinks to make room for the cancel button is the measured width of
     * that button's text plus the d_13 dimension. For example, 60 px of text and a 20 px dimension
     * give 80 px.
     */
    private fun getInputLayoutAnimLength(): Int {
        if(mInputLayoutAnimLength == 0) {
            mInputLayoutAnimLength = (findViewById<TextView>(R.id.tv_cancel_search).paint.measureText(findViewById<TextView>(R.id.tv_cancel_search).text.toString())).toInt() + resources.getDimensionPixelSize(R.dimen.d_13)
        }
        return mInputLayoutAnimLength
    }

    /**
     * The input field's width before it is first expanded, which is where animHideTitle starts and
     * animShowTitle ends.
     */
    private fun getInputMinWidth(): Int {
        if(mInputMinWidth == 0) {
            mInputMinWidth = findViewById<EditText>(R.id.ed_search_input).width
        }
        return mInputMinWidth
    }

    /**
     * The title bar's full height, cached so that animShowTitle can grow it back after
     * animHideTitle has set it to 0.
     */
    private fun getTitleHeight(): Int {
        if(mTitleHeight == 0) {
            mTitleHeight = findViewById<RelativeLayout>(R.id.layout_title).height
        }
        return mTitleHeight
    }

    /**
     * Zero in this field and the three below it means the value has not been measured yet.
     */
    private var mInputLayoutMaxWidth = 0

    private var mInputLayoutAnimLength = 0

    private var mInputMinWidth = 0

    private var mTitleHeight = 0

    /**
     * The close button and choosing an item both come here, so both run the normal back handling
     * and then bottomExit.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        bottomExit()
    }

    private var mInputManager:InputMethodManager? = null

    /**
     * Fetched once and reused; the !! throws if the system returns no input method service.
     */
    private fun getInputManager(): InputMethodManager {
        if(mInputManager == null) {
            mInputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        }
        return mInputManager!!
    }

    /**
     * The shared duration for both animation sets and for the field-width animators inside them.
     */
    private val mAnimDuration = 300L

    /**
     * Restores the title bar, and runs only when the box is narrower than its cached full width,
     * which is the collapsed state. Four animators run together: the cancel text fades out, the
     * box widens, the input field narrows back to its minimum, and the title grows back to full
     * height.
     */
    private fun animShowTitle() {
        if(findViewById<FrameLayout>(R.id.layout_search_input).width < getInputLayoutMaxWidth()) {
            val animSet = AnimatorSet()
            val titleAnim = ObjectAnimator.ofFloat(findViewById<TextView>(R.id.tv_cancel_search), "alpha",1f, 0f)
            val widthAnimFL = ValueAnimator.ofFloat(1f, 0f)
            widthAnimFL.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator?) {
                    if(findViewById<FrameLayout>(R.id.layout_search_input) != null && findViewById<FrameLayout>(R.id.layout_search_input).layoutParams != null) {
                        // The value falls from 1 to 0, so the width rises from max minus len to
                        // max. With max 600 and len 80, the width goes from 520 to 600 and passes
                        // 560 halfway.
                        findViewById<FrameLayout>(R.id.layout_search_input).layoutParams.width = getInputLayoutMaxWidth() - ((animation?.animatedValue as Float) * (getInputLayoutAnimLength())).toInt()
                    }
                    findViewById<FrameLayout>(R.id.layout_search_input).requestLayout()
                }
            })
            val widthAnimEd = ValueAnimator.ofInt(getInputLayoutMaxWidth() - getInputLayoutAnimLength(), getInputMinWidth())
            widthAnimEd.duration = mAnimDuration
            widthAnimEd.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator?) {
                    if(findViewById<EditText>(R.id.ed_search_input) != null && findViewById<EditText>(R.id.ed_search_input).layoutParams != null) {
                        findViewById<EditText>(R.id.ed_search_input).layoutParams.width = animation?.animatedValue as Int
                    }
                }
            })
            // Alpha follows height as a fraction of the full height. With a 48 px title, 24 px
            // gives an alpha of 0.5 and the end gives 1.
            val titleAnimator = ValueAnimator.ofInt(0, getTitleHeight())
            titleAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animator: ValueAnimator?) {
                    val height = animator?.animatedValue as Int
                    findViewById<RelativeLayout>(R.id.layout_title).layoutParams.height = height
                    findViewById<RelativeLayout>(R.id.layout_title).alpha = height/ (getTitleHeight() * 1.0f)
                }
            })
            animSet.play(titleAnim).with(widthAnimFL).with(widthAnimEd).with(titleAnimator)
            animSet.duration = mAnimDuration
            animSet.addListener(object : AnimatorListenerAdapter() {
                // After the title is restored, this step hides and empties the suggestions, brings
                // back the address list and hides the keyboard. Clearing the text also fires the
                // watcher with empty input, which hides the result hint and the suggestion list.
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    findViewById<ListView>(R.id.lv_suggest_list).visibility = View.GONE
                    mSuggestResultAdapter?.setData(null)
                    findViewById<TextView>(R.id.tv_result).visibility = View.GONE
                    findViewById<ListView>(R.id.lv_address_list).visibility = View.VISIBLE
                    if(getInputManager().isActive) {
                        getInputManager().hideSoftInputFromWindow(findViewById<EditText>(R.id.ed_search_input).windowToken, 0)
                    }
                    findViewById<EditText>(R.id.ed_search_input).isCursorVisible = false
                    findViewById<EditText>(R.id.ed_search_input).setText(null)
                }
            })
            animSet.start()
        }
    }

    /**
     * Collapses the title, and runs only when the box is exactly at its cached full width, so a
     * second tap during or after the collapse does nothing. It mirrors animShowTitle: the box
     * shrinks by the cancel length, the input field grows to fill it, and the title shrinks to 0
     * while fading.
     */
    private fun animHideTitle() {
        if(findViewById<FrameLayout>(R.id.layout_search_input).width == getInputLayoutMaxWidth()) {
            val animSet = AnimatorSet()
            val titleAnim = ObjectAnimator.ofFloat(findViewById<TextView>(R.id.tv_cancel_search), "alpha", 0f, 1f)
            // The cancel text starts fading in 150 ms after the other animators start, so it
            // appears once the box has begun to shrink.
            titleAnim.setStartDelay(mAnimDuration / 2)
            val widthAnimFL = ValueAnimator.ofFloat(0f, 1f)
            widthAnimFL.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator?) {
                    if(findViewById<FrameLayout>(R.id.layout_search_input) != null && findViewById<FrameLayout>(R.id.layout_search_input).layoutParams != null) {
                        findViewById<FrameLayout>(R.id.layout_search_input).layoutParams.width = getInputLayoutMaxWidth() - ((animation?.animatedValue as Float) * (getInputLayoutAnimLength())).toInt()
                    }
                    findViewById<FrameLayout>(R.id.layout_search_input).requestLayout()
                }
            })
            // The field grows from its first measured width to the shrunken box width, for example
            // from 400 to 600 - 80 = 520.
            val widthAnimEd = ValueAnimator.ofInt(getInputMinWidth(), getInputLayoutMaxWidth() - getInputLayoutAnimLength())
            widthAnimEd.duration = mAnimDuration
            widthAnimEd.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator?) {
                    if(findViewById<EditText>(R.id.ed_search_input) != null && findViewById<EditText>(R.id.ed_search_input).layoutParams != null) {
                        findViewById<EditText>(R.id.ed_search_input).layoutParams.width = animation?.animatedValue as Int
                    }
                }
            })
            val titleAnimator = ValueAnimator.ofInt(getTitleHeight(), 0)
            titleAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animator: ValueAnimator?) {
                    val height = animator?.animatedValue as Int
                    findViewById<RelativeLayout>(R.id.layout_title).layoutParams.height = height
                    findViewById<RelativeLayout>(R.id.layout_title).alpha = height / (getTitleHeight() * 1.0f)
                }
            })
            animSet.play(titleAnim).with(widthAnimFL).with(widthAnimEd).with(titleAnimator)
            animSet.duration = mAnimDuration
            animSet.addListener(object : AnimatorListenerAdapter() {
                // The suggestion list is made visible only once the collapse ends, so suggestions
                // never overlap the title while it animates.
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    findViewById<ListView>(R.id.lv_suggest_list).visibility = View.VISIBLE
                    findViewById<EditText>(R.id.ed_search_input).isCursorVisible = true
                }
            })
            animSet.start()
        }
    }

    private val mInputWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        // Every non-empty change starts a new suggestion search, and the results arrive at
        // mSuggestResultListener. Empty input hides the result hint and the suggestion list
        // without searching.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            val input = s.toString()
            if(TextUtils.isEmpty(input)) {
                findViewById<TextView>(R.id.tv_result).visibility = View.GONE
                findViewById<ListView>(R.id.lv_suggest_list).visibility = View.GONE
                return
            }
            mSearchPresenter?.performPoiSearch(input, 20, mSuggestResultListener)
        }
    }

    /**
     * Only the search action runs a full search, and its results replace the main address list
     * through mSearchResultListener. Returning false lets the input method carry on with its
     * default handling of the action.
     */
    private val mEditActionListener = object: TextView.OnEditorActionListener {
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                mSearchPresenter?.performPoiSearch(findViewById<EditText>(R.id.ed_search_input).text.toString(), 20,mSearchResultListener)
            }
            return false
        }

    }

    private val mSearchResultListener = object :OnSearchResultListener{
        override fun onSearchSuccess(result: PoiResult?) {
            // A null result or a null allPoi throws here instead of showing anything. Failures are
            // ignored and leave the current list as it is.
            showSearchResult(result?.allPoi ?:throw NullPointerException())
        }

        override fun onSearchFailed(error: Int, errorMessage: String) {

        }

    }

    /**
     * Suggestion searches toggle between the list and the tv_result text: success hides the text,
     * and failure shows it and hides the list.
     */
    private val mSuggestResultListener = object :OnSearchResultListener{
        override fun onSearchSuccess(result: PoiResult?) {
            findViewById<TextView>(R.id.tv_result).visibility = View.GONE
            showSuggestSearchResult(result?.allPoi ?:throw NullPointerException())
        }

        override fun onSearchFailed(error: Int, errorMessage: String) {
            findViewById<TextView>(R.id.tv_result).visibility = View.VISIBLE
            findViewById<ListView>(R.id.lv_suggest_list).visibility = View.GONE
        }

    }

    /**
     * An empty result returns early and leaves the previous suggestions on screen. The adapter and
     * click listener are set up on the first non-empty result, and later results only swap its
     * data.
     */
    private fun showSuggestSearchResult(sugResult: List<PoiInfo>) {
        if(sugResult.isEmpty()) {
            return
        }
        findViewById<ListView>(R.id.lv_suggest_list).visibility = View.VISIBLE
        if (mSuggestResultAdapter == null) {
            mSuggestResultAdapter = SimpleSearchResultAdapter(this, sugResult)
            findViewById<ListView>(R.id.lv_suggest_list).adapter = mSuggestResultAdapter
            findViewById<ListView>(R.id.lv_suggest_list).onItemClickListener = mSuggestItemClickListener

        } else {
            mSuggestResultAdapter?.setData(sugResult)
        }
    }

    private var mSearchResultAdapter: SimpleSearchResultAdapter? = null

    private var mSuggestResultAdapter: SimpleSearchResultAdapter? = null

    /**
     * getItem returns an untyped value, so onItemChosen ignores anything that is not a PoiInfo.
     */
    private val mSuggestItemClickListener =  AdapterView.OnItemClickListener { parent, view, position, id ->
        val item = mSuggestResultAdapter?.getItem(position)
        onItemChosen(item)
    }

    private val mSearchItemClickListener =  AdapterView.OnItemClickListener { parent, view, position, id ->
        val item = mSearchResultAdapter?.getItem(position)
        onItemChosen(item)
    }

    /**
     * The result is set before onBackPressed finishes the screen, so the caller receives the
     * chosen item with RESULT_OK.
     */
    private fun onItemChosen(item: Any?) {
        if(item is PoiInfo) {
            setChosen(item)
            onBackPressed()
        }
    }

    private fun showSearchResult(poiInfoList:List<PoiInfo>?) {
        if(poiInfoList.isNullOrEmpty()) {
            return
        }
        // fromArray emits the whole list as a single item. The presenter sorts it on the io
        // scheduler, and the views are updated on the main thread.
        Observable.fromArray(poiInfoList).map (object : Function<List<PoiInfo>, List<PoiInfo>?> {
            override fun apply(t: List<PoiInfo>): List<PoiInfo>? {
                return mSearchPresenter?.sortPoi(t)
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<List<PoiInfo>?> {
                    override fun accept(t: List<PoiInfo>?) {
                        findViewById<ListView>(R.id.lv_suggest_list).visibility = View.GONE
                        // The first result creates the adapter from the sorted list and attaches
                        // the click listener. Later results only call setData on the existing
                        // adapter.
                        if(mSearchResultAdapter == null) {
                            mSearchResultAdapter = SimpleSearchResultAdapter(this@SearchGroupLocationActivity, t)
                            findViewById<ListView>(R.id.lv_address_list).adapter = mSearchResultAdapter
                            findViewById<ListView>(R.id.lv_address_list).onItemClickListener = mSearchItemClickListener
                        } else {
                            mSearchResultAdapter?.setData(poiInfoList)
                        }
                        // Clearing the input runs the watcher with empty text, which hides the
                        // suggestion views.
                        findViewById<EditText>(R.id.ed_search_input).setText("")
                    }
                })
    }

    private fun setChosen(item: PoiInfo) {
        val intent = Intent()
        // The caller reads the chosen PoiInfo from the "locationChosen" extra.
        intent.putExtra("locationChosen", item)
        setResult(Activity.RESULT_OK, intent)
    }

    private var mSearchPresenter: SearchGroupLocationPresenter? = null

    /**
     * Each call builds a new presenter and stores it in mSearchPresenter. The search calls and
     * sortPoi go through that field, so they are skipped or yield null until this has run.
     */
    override fun getPresenter(): SearchGroupLocationPresenter {
        mSearchPresenter = SearchGroupLocationPresenter(this)
        return mSearchPresenter as SearchGroupLocationPresenter
    }

    override fun getView(): View {
        return mRootContainer
    }

    override fun bind(t: String?, model: IBaseModel?, tag: List<Any>?) {

    }

    private var mMap: BaiduMap? = null

    /**
     * Scale, zoom, rotation, overlook and compass controls are turned off. The load callback is
     * registered before the location request, and both of them lead to onMapLoaded.
     */
    private fun initMap() {
        findViewById<MapView>(R.id.widget_map).showScaleControl(false)
        findViewById<MapView>(R.id.widget_map).showZoomControls(false)
        mMap?.uiSettings?.isRotateGesturesEnabled = false
        mMap?.uiSettings?.isOverlookingGesturesEnabled = false
        mMap?.uiSettings?.isCompassEnabled = false
        mMap?.setOnMapLoadedCallback(object : BaiduMap.OnMapLoadedCallback {
            override fun onMapLoaded() {
                this@SearchGroupLocationActivity.onMapLoaded()
            }
        })
        mMap?.isMyLocationEnabled = true
        LocationService.getInstance().registerListener(mLocationListener)
        LocationService.getInstance().requestLocation(false)
    }

    /**
     * Runs from both the map's load callback and the location listener. mFirstLoad lets only the
     * first call that finds a valid location move the map.
     */
    private fun onMapLoaded() {
        if(!LocationService.getInstance().locationIsValid()) {
            // 定位数据无效时先不处理
            return
        }
        if(!mFirstLoad) {
            // 只响应第一次的定位
            return
        }
        mFirstLoad = false
        setLocation(LocationService.getInstance().lastLocation)
    }

    private var mFirstLoad = true

    /**
     * Places the my-location marker with its accuracy radius and heading, then animates to the
     * coordinates and to zoom level 16 as two separate status updates.
     */
    private fun setLocation(location: BDLocation) {
        val ll = LatLng(location.latitude, location.longitude)
        val locData = MyLocationData.Builder().accuracy(location.radius)
                // 此处设置开发者获取到的方向信息，顺时针0-360
                .direction(location.direction).latitude(location.latitude)
                .longitude(location.longitude).build()
        mMap?.setMyLocationData(locData)
        val locationUpdate = MapStatusUpdateFactory.newLatLng(ll)
        mMap?.animateMapStatus(locationUpdate)
        var zoom = MapStatusUpdateFactory.zoomTo(16f)
        mMap?.animateMapStatus(zoom)
    }

    /**
     * Pans to the given point over 2000 ms and leaves the zoom unchanged.
     */
    private fun updateLocation(latLng: LatLng) {
        val update = MapStatusUpdateFactory.newLatLng(latLng)
        mMap?.animateMapStatus(update, 2000)
    }

    /**
     * The MapView's lifecycle is forwarded from the activity's onResume, onPause and onDestroy.
     */
    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.widget_map).onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.widget_map).onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The listener is unregistered before the shared location service is stopped, and
        // my-location display is turned off before the MapView is destroyed.
        LocationService.getInstance().unRegisterListener(mLocationListener)
        LocationService.getInstance().stop()
        mMap?.isMyLocationEnabled = false
        findViewById<MapView>(R.id.widget_map).onDestroy()
    }

    private val mLocationListener = object : BDAbstractLocationListener(){
        // Only a valid fix that arrives after the map field is set triggers onMapLoaded, and that
        // method still ignores every fix after the first.
        override fun onReceiveLocation(location: BDLocation?) {
            if(LocationService.getInstance().locationIsValid(location)) {
                if(mMap != null) {
                    onMapLoaded()
                }
            }
        }
    }
}

/*
 * Lets the user pick a point of interest for a post and returns the pick to the caller as an
 * activity result. A list passed in the launch intent is sorted and shown. Typing runs suggestion
 * searches, and the search key runs a full search whose results replace the main list. Every
 * search and sort goes through the presenter stored by getPresenter, so they are skipped while it
 * is null. Tapping the input collapses the title bar, then focuses the field and opens the
 * keyboard. A location listener is registered at start and is released, with the location service
 * stopped, on destroy.
 */
package com.lorvelix.bigbang.ui.ugc.publish

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.TextView

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.PoiInfo
import com.baidu.mapapi.search.poi.PoiResult
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.activity.BaseActivity
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.utils.CommonViewUtils
import com.lorvelix.bigbang.common.extension.bottomEnter
import com.lorvelix.bigbang.common.extension.bottomExit
import com.lorvelix.bigbang.common.location.LocationService
import com.lorvelix.bigbang.common.location.OnSearchResultListener
import com.lorvelix.bigbang.ui.presenter.SearchGroupLocationPresenter
import com.lorvelix.bigbang.ui.ugc.publish.adapter.UGCLocationSearchResultAdapter
import com.lorvelix.utils.SystemTool

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.layout_activity_ugc_location_search.*

class SearchUGCLocationActivity : BaseActivity() {

    // Cached full width of the search layout. A value of 0 means not yet measured, so
    // getInputLayoutMaxWidth keeps reading the view until it reports a non-zero width.
    private var mInputLayoutMaxWidth: Int = 0
    // Starting width of the edit field for its width animation, cached the same lazy way.
    private var mInputMinWidth: Int = 0
    // Set as a side effect of getPresenter. All searches and the sort in showSearchResult use safe
    // calls on it, so they do nothing while it is null.
    private var mSearchPresenter: SearchGroupLocationPresenter? = null
    private var mSuggestResultAdapter: UGCLocationSearchResultAdapter? = null
    // Adapter for the main result list. It is created once by showSearchResult and reused, and the
    // header row shifts its list positions by one.
    internal var mSearchResultAdapter: UGCLocationSearchResultAdapter? = null

    // Lets onMapLoaded apply a valid location only once, whether it comes from the cached fix or
    // from the listener.
    private var mFirstLoad = true
    // Title height captured before the collapse animation, because that animation drives the live
    // height down to 0.
    private var mTitleHeight: Int = 0

    // With 0 here, the search layout keeps its full width in animHideTitle and the field grows to
    // that full width.
    private fun getInputLayoutAnimLength(): Int {
        return 0
    }

    override fun getContentLayoutId(): Int {
        return R.layout.layout_activity_ugc_location_search
    }

    override fun getView(): View {
        return mRootContainer
    }

    override fun initViews() {
        initMap()

        tv_title.text = resources.getString(R.string.ugc_location)
        // The launch list takes the same sort and display path as full search results. A missing
        // or empty list leaves the address list empty.
        showSearchResult(intent?.getParcelableArrayListExtra("locationResult"))
        iv_close.setOnClickListener { onBackPressed() }
        ed_search_input.setOnEditorActionListener(mEditActionListener)
        ed_search_input.addTextChangedListener(mInputWatcher)

        // The cursor stays hidden until the field is tapped, and the focus listener hides it again
        // when focus leaves.
        ed_search_input.isCursorVisible = false
        ed_search_input.setOnClickListener {
            ed_search_input.isCursorVisible = true
            animHideTitle()
        }
        ed_search_input.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            run {
                if (!hasFocus) {
                    ed_search_input.isCursorVisible = false
                }
            }
        }
        // Cancel calls finish directly, while the close icon goes through onBackPressed and its
        // bottomExit call.
        tv_cancel_search.setOnClickListener { finish() }
        layout_search_input.setOnClickListener {
            animHideTitle()
        }
    }

    override fun bind(s: String?, data: IBaseModel?, listData: MutableList<Any>?) {
    }

    // Caches the first non-zero width. A read taken before layout returns 0 and leaves the cache
    // empty for a later call.
    private fun getInputLayoutMaxWidth(): Int {
        if (mInputLayoutMaxWidth == 0) {
            mInputLayoutMaxWidth = layout_search_input.width
        }
        return mInputLayoutMaxWidth
    }

    private fun getInputMinWidth(): Int {
        if (mInputMinWidth == 0) {
            mInputMinWidth = ed_search_input.width
        }
        return mInputMinWidth
    }

    private fun getTitleHeight(): Int {
        if (mTitleHeight == 0) {
            mTitleHeight = layout_title.height
        }
        return mTitleHeight
    }

    private val mAnimDuration = 300L

    // Every path that returns a choice ends here, so the result from setChosen is delivered when
    // the default back handling finishes the activity.
    override fun onBackPressed() {
        super.onBackPressed()
        bottomExit()
    }

    private fun animHideTitle() {
        // The first call caches the current width, so it always passes this check. With an anim
        // length of 0 the width stays at maximum, so later taps pass too.
        if (layout_search_input.width == getInputLayoutMaxWidth()) {
            val animatorSet = AnimatorSet()
            // Holds the cancel label at full alpha. Its start delay is half the duration, which is
            // 150 ms.
            val cancelAnim = ObjectAnimator.ofFloat(tv_cancel_search, "alpha", *floatArrayOf(1f, 1f))
            cancelAnim.setStartDelay(mAnimDuration / 2)
            val maxAnim = ValueAnimator.ofFloat(0f, 1f)
            maxAnim.addUpdateListener { animation ->
                val value = animation?.animatedValue as Float
                // Width is max minus value times anim length. With a length of 0 every frame keeps
                // full width; for example, 720 − 0.5 × 0 = 720.
                layout_search_input?.layoutParams?.width = getInputLayoutMaxWidth() - (value * getInputLayoutAnimLength()).toInt()
                layout_search_input.requestLayout()
            }
            val inputWidthAnim = ValueAnimator.ofInt(getInputMinWidth(), getInputLayoutMaxWidth() - getInputLayoutAnimLength())
            inputWidthAnim.setDuration(mAnimDuration)
            inputWidthAnim.addUpdateListener { animation -> ed_search_input?.layoutParams?.width = animation?.animatedValue as Int }
            // Collapses the title to 0 and fades it in step. With a height of 120, a frame at 60
            // gives alpha 60 / 120 = 0.5.
            val heightAnim = ValueAnimator.ofInt(getTitleHeight(), 0)
            heightAnim.addUpdateListener { animator ->
                val value = animator?.animatedValue as Int
                layout_title.layoutParams.height = value
                layout_title.alpha = value / (getTitleHeight() * 1f)
            }
            animatorSet.play(cancelAnim).with(maxAnim).with(inputWidthAnim).with(heightAnim)
            // Setting the duration on the set applies 300 ms to all four child animators,
            // replacing the duration set on inputWidthAnim.
            animatorSet.duration = mAnimDuration
            animatorSet.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // After the title is gone, the suggestion list is shown and the field takes
                    // focus. The keyboard is opened 400 ms later.
                    lv_suggest_list.visibility = View.VISIBLE
                    ed_search_input?.isFocusableInTouchMode = true
                    ed_search_input?.isCursorVisible = true
                    ed_search_input?.requestFocus()
                    ed_search_input?.postDelayed({
                        SystemTool.showKeyboard(ed_search_input)
                    }, 400)
                }
            })
            animatorSet.start()
        }

    }

    private val mEditActionListener = object: TextView.OnEditorActionListener {
        override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            // Only the IME search action starts a full search, capped at 20 results. Returning
            // false lets the editor continue its default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                mSearchPresenter?.performPoiSearch(ed_search_input.text.toString(), 20, mSearchResultListener)
            }
            return false
        }

    }

    private val mSearchResultListener = object : OnSearchResultListener {
        override fun onSearchSuccess(poiResult: PoiResult?) {
            // A successful full search feeds the same sort-and-show path as the launch list.
            showSearchResult(poiResult?.allPoi!!)
        }

        override fun onSearchFailed(code: Int, reason: String) {

        }
    }

    private val mSuggestResultListener = object : OnSearchResultListener {
        override fun onSearchSuccess(poiResult: PoiResult?) {
            // tv_result is hidden on success and shown by the failure branch, which also hides the
            // suggestion list.
            tv_result.visibility = View.GONE
            showSuggestSearchResult(poiResult?.allPoi!!)
        }

        override fun onSearchFailed(code: Int, reason: String) {
            tv_result.visibility = View.VISIBLE
            lv_suggest_list.visibility = View.GONE
        }
    }

    private fun showSuggestSearchResult(poiInfos: List<PoiInfo>) {
        // An empty result returns early and leaves the suggestion list in whatever visibility it
        // already had.
        if (poiInfos.isEmpty()) {
            return
        }
        lv_suggest_list.visibility = View.VISIBLE
        // The adapter and click listener are created on the first non-empty result. Later results
        // only replace the adapter's data.
        if (mSuggestResultAdapter == null) {
            mSuggestResultAdapter = UGCLocationSearchResultAdapter(this, poiInfos)
            lv_suggest_list.adapter = mSuggestResultAdapter
            lv_suggest_list.onItemClickListener = mSuggestItemClickListener
        } else {
            mSuggestResultAdapter?.setData(poiInfos)
        }
    }

    private val mSuggestItemClickListener = object : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            onItemChosen(mSuggestResultAdapter?.getItem(position))
        }
    }

    internal val mSearchItemClickListener: AdapterView.OnItemClickListener = object : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            // the list has a header view at position 0
            onItemChosen(mSearchResultAdapter?.getItem(position - 1))
        }
    }

    // Rows that are not PoiInfo are ignored. A PoiInfo becomes the activity result and the screen
    // closes through onBackPressed.
    private fun onItemChosen(item: Any?) {
        if (item is PoiInfo) {
            setChosen(item)
            onBackPressed()
        }
    }

    private val mInputWatcher = object: TextWatcher {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            val keyword = s.toString()
            // Each non-empty change starts a suggestion search of up to 20 results. Clearing the
            // text, including the reset in showSearchResult, hides both tv_result and the
            // suggestion list.
            if (TextUtils.isEmpty(keyword)) {
                tv_result.visibility = View.GONE
                lv_suggest_list.visibility = View.GONE
            } else {
                mSearchPresenter?.performPoiSearch(keyword, 20, mSuggestResultListener)
            }
        }

        override fun afterTextChanged(s: Editable?) {

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

    }

    private fun showSearchResult(poiInfos: List<PoiInfo>?) {
        if (poiInfos.isNullOrEmpty()) {
            return
        }
        // fromArray with one argument emits the whole list as a single item. So sortPoi runs once
        // on the io thread, and the UI update runs on the main thread.
        Observable.fromArray(poiInfos)
                .map {
                    mSearchPresenter?.sortPoi(it)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    lv_suggest_list.visibility = View.GONE
                    // The first result creates the adapter with the sorted list. It also adds a
                    // header row whose tap returns a null choice, and attaches the item listener
                    // that offsets positions for that header.
                    if (mSearchResultAdapter == null) {
                        mSearchResultAdapter = UGCLocationSearchResultAdapter(this, it)
                        lv_address_list.adapter = mSearchResultAdapter
                        val findView = CommonViewUtils.newInstance(this, R.layout.item_no_use)
                        val allGroupBtn = findView.findViewById<LinearLayout>(R.id.ll_no_use)
                        allGroupBtn?.setOnClick {
                            setChosen(null)
                            onBackPressed()
                        }
                        lv_address_list.addHeaderView(findView)
                        lv_address_list.onItemClickListener = mSearchItemClickListener
                    } else {
                        mSearchResultAdapter?.setData(poiInfos)
                    }
                    // Clearing the input fires the text watcher with an empty keyword, which hides
                    // the suggestion views.
                    ed_search_input.setText("")
                }
    }

    // The extra "locationChosen" holds the chosen PoiInfo, or null from the header row. RESULT_OK
    // is set in both cases.
    internal fun setChosen(poiInfo: PoiInfo?) {
        val data = Intent()
        data.putExtra("locationChosen", poiInfo)
        setResult(Activity.RESULT_OK, data)
    }

    // Each call builds a new presenter and stores it in mSearchPresenter, so that field refers to
    // the most recently returned one.
    override fun getPresenter(): SearchGroupLocationPresenter? {
        return SearchGroupLocationPresenter(this)
                .apply {
                    mSearchPresenter = this
                }
    }

    // First applies an already valid cached location. It then registers the listener and requests
    // a fresh fix, and mFirstLoad stops both paths from applying a location.
    private fun initMap() {
        onMapLoaded()
        LocationService.getInstance().registerListener(mLocationListener)
        LocationService.getInstance().requestLocation(false)
    }

    private fun onMapLoaded() {
        // Both guards must pass: the service must report a valid location, and none may have been
        // applied yet.
        if (!LocationService.getInstance().locationIsValid()) {
            return
        }
        if (!mFirstLoad) {
            return
        }
        mFirstLoad = false
        val locationService = LocationService.getInstance()
        val lastLocation: BDLocation = locationService.lastLocation
        setLocation(lastLocation)
    }

    private val mLocationListener = object :BDAbstractLocationListener() {
        override fun onReceiveLocation(location: BDLocation?) {
            // Invalid fixes are dropped. A valid fix retries onMapLoaded, which reads the
            // service's last location rather than the received object.
            if (!LocationService.getInstance().locationIsValid(location)) return
            onMapLoaded()
        }
    }

    private fun setLocation(location: BDLocation) {
        val ll = LatLng(location.latitude, location.longitude)
        val locData = MyLocationData.Builder()
                .accuracy(location.radius)
                // 此处设置开发者获取到的方向信息，顺时针0-360
                .direction(location.direction).latitude(location.latitude)
                .longitude(location.longitude).build()
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases this screen's listener and stops the location service.
        LocationService.getInstance().unRegisterListener(mLocationListener);
        LocationService.getInstance().stop();
    }

    // Entry uses bottomEnter, and closing uses bottomExit, the same call onBackPressed makes.
    override fun startActivityAnim() {
        bottomEnter()
    }

    override fun closeActivityAnim() {
        bottomExit()
    }
}

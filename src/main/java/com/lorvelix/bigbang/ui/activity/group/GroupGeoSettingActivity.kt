/*
 * A group-creation screen where the user picks a place and a limitation option before moving on to
 * naming the group. On start it asks the presenter for a device location. On success it runs one
 * POI search per entry of a string array, one after another. Each batch is added to a shared list,
 * and the first batch supplies a default place. The user can replace either choice in a child
 * screen, and the result comes back through onActivityResult into mLocaleInfo. checkValid keeps
 * the next-step button disabled until both a POI and a limitation are set. After the naming screen
 * is launched, an "event_new_group" event finishes this activity.
 */
package com.lorvelix.bigbang.ui.activity.group

import android.content.Intent
import android.os.Parcelable
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.baidu.location.BDLocation
import com.baidu.mapapi.search.core.PoiInfo
import com.baidu.mapapi.search.poi.PoiResult
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.activity.BaseActivity
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.common.CommonCache
import com.lorvelix.bigbang.common.showDialogOnlyOk
import com.lorvelix.bigbang.common.config.model.RoomConfigModel
import com.lorvelix.bigbang.common.extension.REQUEST_CODE_FOR_ACTION_LOCATION_SOURCE_SETTINGS
import com.lorvelix.bigbang.common.extension.bottomEnter
import com.lorvelix.bigbang.common.extension.isLocServiceEnable
import com.lorvelix.bigbang.common.extension.rightExit
import com.lorvelix.bigbang.common.location.OnLocationResultListener
import com.lorvelix.bigbang.common.location.OnSearchResultListener
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.listener.touch.SimpleClickEffect
import com.lorvelix.bigbang.ui.model.LocaleInfoModel
import com.lorvelix.bigbang.ui.presenter.GroupGeoSettingPresenter
import com.lorvelix.bigbang.ui.view.ShadowLayout
import com.lorvelix.log.CommonLogger
import io.reactivex.Observable
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

class GroupGeoSettingActivity : BaseActivity() {

    private val TAG = "IMLogic#${javaClass.simpleName}"
    /**
     * These request codes tell onActivityResult which child screen is returning, place search or
     * limitation.
     */
    private val CODE_REQUEST_LOCALE = 98
    private val CODE_REQUEST_LIMITATION = 99
    /**
     * Only the next-step view gets this listener, so tv_next_step is the only id it acts on.
     */
    private var mTouchListener = object : OnClickEffectTouchListener(SimpleClickEffect(0.6f, 10, 150)) {
        override fun onTouchClick(v: View?) {
            when(v?.id) {
                R.id.tv_next_step -> {
                    goSetGroupName()
                }
            }
        }

    }

    private var mGeoSettingPresenter: GroupGeoSettingPresenter? = null
    private var mLocation: BDLocation? = null
    /**
     * A copy-on-write list, so goSearchLocale can copy it while later search callbacks are still
     * appending batches.
     */
    private val mPoiList = CopyOnWriteArrayList<PoiInfo>()
    /**
     * Index into mTypes of the type searched last; -1 means no search has run yet.
     */
    private var mTypeIndex = -1
    private var mTypes: Array<String>? = null

    /**
     * Holds the chosen POI and limitation, and is sent whole to the naming screen as a Parcelable.
     */
    private var mLocaleInfo: LocaleInfoModel? = null

    override fun getPresenter(): IPresenter<IBaseView<IBaseModel>>? {
        mGeoSettingPresenter = GroupGeoSettingPresenter(this)
        return mGeoSettingPresenter as IPresenter<IBaseView<IBaseModel>>
    }

    override fun getContentLayoutId(): Int = R.layout.layout_activity_group_locale_setting

    override fun bind(type: String?, data: IBaseModel?, listData: MutableList<Any>?) {
    }

    override fun getView(): View {
        return mRootContainer
    }

    override fun initViews() {
        // With location services off, the dialog can send the user to system settings, but setup
        // below still continues.
        if (!isLocServiceEnable()) {
            showDialogOnlyOk(this, R.string.ugc_need_location_service, {
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                startActivityForResult(intent, REQUEST_CODE_FOR_ACTION_LOCATION_SOURCE_SETTINGS)
            })
        }

        // The types must be loaded before the location request, because its success callback goes
        // straight into searchLocale, which reads mTypes.
        loadSearchTypes()
        mLocaleInfo = LocaleInfoModel()

        findViewById<TextView>(R.id.tv_next_step).setOnTouchListener(mTouchListener)
        // The button starts disabled, and only checkValid turns it on.
        findViewById<TextView>(R.id.tv_next_step).isEnabled = false
        findViewById<TextView>(R.id.tv_next_step).setBackgroundResource(R.drawable.bg_gradient_00e7d6_22e6d6_round_corner_24)

        // mGeoSettingPresenter is set in getPresenter; if it is still null here, no location is
        // requested and the address keeps its placeholder.
        mGeoSettingPresenter?.apply {

            requestLocation(mResultListener)
        }
        findViewById<RelativeLayout>(R.id.layout_address).setOnClickListener {
            goSearchLocale()
        }
        findViewById<RelativeLayout>(R.id.layout_limitation).setOnClickListener {
            goSelectLimitation()
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            onBackPressed()
        }

        findViewById<TextView>(R.id.tv_address_name).setText(R.string.txt_location_undergoing)

        initLimitation()

    }

    private fun initLimitation() {
        val configModel = CommonCache.getInstance().configModel
        // The default limitation is the lbs_option whose value converts to 8000; if none matches,
        // no limitation is set and the next step stays disabled.
        val model = configModel?.res_info?.sys_room_setting?.lbs_option?.firstOrNull { it.value?.toInt() == 8000 }
        model?.apply {
            mLocaleInfo?.mLimitation = model
            updateLimitation(model.name)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        rightExit()
    }

    private fun checkValid(): Boolean{
        // A null mLocaleInfo counts as invalid, the same as a missing POI or limitation.
        val valid = mLocaleInfo?.let {
            it.mPoi != null && it.mLimitation != null
        } ?: false
        if (!valid) {
            findViewById<TextView>(R.id.tv_next_step).isEnabled = false
            findViewById<ShadowLayout>(R.id.layout_next_step).alpha = 0.4f
            return false
        } else {
            findViewById<TextView>(R.id.tv_next_step).isEnabled = true
            findViewById<ShadowLayout>(R.id.layout_next_step).alpha = 1f
            return true
        }
    }

    private fun goSetGroupName() {
        // checkValid also refreshes the button and its dimmed container, so a tap on an incomplete
        // form only updates the UI.
        if (!checkValid()) {
            return
        }

        val intent = Intent(this, SetGroupNameActivity::class.java)
        intent.putExtra("group_type", 2)
        // LocaleInfoModel must implement Parcelable, or this cast throws ClassCastException.
        intent.putExtra("group_locale", mLocaleInfo as Parcelable)
        startActivity(intent)
        // When the naming screen reports a new group, this screen finishes, so it is not left on
        // the back stack behind the new group.
        registerNewGroupListener()
    }

    private fun registerNewGroupListener() {
        EventDispatcher.getInstance().observer("event_new_group", this, object: EventDispatcher.ObserverListener {
            override fun callback(type: String?, msg: Any?) {
                finish()
            }
        })
    }

    private val mResultListener = object: OnLocationResultListener {
        override fun onLocationSucceed(location: BDLocation?) {
            mLocation = location
            searchLocale()
        }

        // On failure no search starts, so the address label keeps the in-progress text and the
        // button stays disabled.
        override fun onLocationFailed(code: Int, reason: String) {

        }
    }

    private fun loadSearchTypes() {
        mTypes = resources.getStringArray(R.array.location_type_name)
    }

    private fun getNextSearchType(): String? {
        mTypes?.apply {
            // mTypeIndex starts at -1, so the first call returns index 0. Each call advances it
            // even when null is returned.
            if (++mTypeIndex < this.size) {
                return this[mTypeIndex]
            } else {
                return null
            }
        } ?: return null
        return null
    }


    private fun goSearchLocale() {
        val intent = Intent(this, SearchGroupLocationActivity::class.java)
        // The search screen gets a snapshot of the POIs found so far, not the live list.
        intent.putParcelableArrayListExtra("locationResult", ArrayList(mPoiList))
        startActivityForResult(intent, CODE_REQUEST_LOCALE)
        bottomEnter()
    }

    private fun goSelectLimitation() {
        val intent = Intent(this, GroupLimitsSettingActivity::class.java)
        intent.putExtra("limitation", mLocaleInfo?.mLimitation as Parcelable?)
        startActivityForResult(intent, CODE_REQUEST_LIMITATION)
        bottomEnter()
    }

    /**
     * Each call searches one type and returns at once; the next call comes from the result
     * handler. With three types, searches run for types 0, 1 and 2, then the fourth call gets null
     * and the chain stops quietly.
     */
    private fun searchLocale() {
        val searchTab = getNextSearchType()
        CommonLogger.i(TAG, "searchLocale search statusType=$searchTab")
        searchTab?.apply {
            mGeoSettingPresenter?.apply {
                this.performPoiSearch(mLocation!!, searchTab, 7, mSearchResultListener)
            }?: searchLocaleFailed()

        } ?: searchLocaleFailed()
    }

    private val mSearchResultListener = object: OnSearchResultListener {
        override fun onSearchSuccess(result: PoiResult?) {
            handleSearchResult(result)
        }

        // A failed search is not retried; the chain just moves on to the next type.
        override fun onSearchFailed(code: Int, reason: String) {
            CommonLogger.e(TAG, "onSearchFailed code=$code, reason=$reason")
            searchLocale()
        }

    }

    private fun handleSearchResult(result: PoiResult?) {
        // A null result is treated like a failure and the next type is searched.
        if (result == null) {
            searchLocale()
            return
        }
        val allPoi = result.allPoi
        allPoi!!.indices.forEach {
            CommonLogger.i(TAG, "handleSearchResult:${allPoi[it].name}")
        }
        // A default is chosen only while the list was still empty before this batch. Later batches
        // therefore never overwrite the default or a place the user picked.
        val isFirstLoad = mPoiList.isEmpty()
        mPoiList.addAll(result.allPoi)
        if (isFirstLoad) {
            setDefaultPoi()
        }
        // The next type is searched after 100 ms. RxJava's timer emits on its computation
        // scheduler by default, so these later searchLocale calls start off the main thread.
        Observable.timer(100, TimeUnit.MILLISECONDS).subscribe { searchLocale() }
    }

    private fun setDefaultPoi() {
        // The default place is the first POI of the first batch that was added.
        val poiInfo = mPoiList[0]
        saveLocale(poiInfo)
        updateLocale(poiInfo?.name)
    }

    private fun searchLocaleFailed() {}

    private fun saveLocale(poiInfo: PoiInfo?) {
        mLocaleInfo?.mPoi = poiInfo
    }

    private fun updateLocale(localeName: String?) {
        // An empty or null name leaves the label and the button state as they were.
        if (TextUtils.isEmpty(localeName)) {
            return
        }

        findViewById<TextView>(R.id.tv_address_name).setText(localeName)
        checkValid()

    }

    private fun updateLimitation(limitation: String?) {
        findViewById<TextView>(R.id.tv_limitation).setText(limitation)
        checkValid()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == CODE_REQUEST_LOCALE) {
            // With no data or no chosen place, for example when the user backs out, the current
            // selection is kept.
            val poiInfo: PoiInfo? = data?.getParcelableExtra("locationChosen")
            if (poiInfo != null) {
                mLocaleInfo?.mPoi = poiInfo
                updateLocale(poiInfo.name)
            }
        } else if (requestCode == CODE_REQUEST_LIMITATION) {
            // The same rule holds here: a missing limitation keeps the previous one.
            val limitation: RoomConfigModel.RoomOptionModel? = data?.getParcelableExtra("limitsChosen")
            if (limitation != null) {
                mLocaleInfo?.mLimitation = limitation
                updateLimitation(limitation.name!!)
            }
        } else if (requestCode == REQUEST_CODE_FOR_ACTION_LOCATION_SOURCE_SETTINGS) {
            isLocServiceEnable()
        }
    }

}

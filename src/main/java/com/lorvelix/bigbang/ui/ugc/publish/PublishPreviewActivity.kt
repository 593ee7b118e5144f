/*
 * Shows a preview of a video or article post passed in as the serialized "mData" extra, collects
 * its send-to groups, tag and place, and returns the updated bean to the caller through setResult.
 * Group results reach bind and fill mSendToBeanList, which the SendToAdapter shows; the group a
 * post came from is checked and locked. Location runs as a chain: a permission check, a fix
 * delivered to mResultListener, then one POI search per type name from R.array.location_type_name,
 * with each batch appended to mPoiList and the first entry kept as the default. Tapping the place
 * row opens SearchUGCLocationActivity with that list, and the pick sets the text and coordinates.
 * Both add and the back dialog call makeDataBeforeSubmit before finishing.
 */
package com.lorvelix.bigbang.ui.ugc.publish

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView

import com.baidu.location.BDLocation
import com.baidu.mapapi.search.core.PoiInfo
import com.baidu.mapapi.search.poi.PoiResult
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.activity.BaseTitleActivity
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.common.CommonCache
import com.lorvelix.bigbang.common.showCommonDialog
import com.lorvelix.bigbang.common.showDialogOnlyOk
import com.lorvelix.bigbang.common.extension.bottomEnter
import com.lorvelix.bigbang.common.extension.drawLeft
import com.lorvelix.bigbang.common.extension.drawLeftAndRight
import com.lorvelix.bigbang.common.extension.isLocServiceEnable
import com.lorvelix.bigbang.common.extension.loadCImgByDeftBorder
import com.lorvelix.bigbang.common.extension.REQUEST_CODE_FOR_ACTION_LOCATION_SOURCE_SETTINGS
import com.lorvelix.bigbang.common.location.OnLocationPermissionCallback
import com.lorvelix.bigbang.common.location.OnLocationResultListener
import com.lorvelix.bigbang.common.location.OnSearchResultListener
import com.lorvelix.bigbang.common.view.CenterAlignImageSpan
import com.lorvelix.bigbang.common.view.xrichedito.EditItem
import com.lorvelix.bigbang.im.model.GroupInfoModel
import com.lorvelix.bigbang.ui.dialog.LoadingDialog
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.model.LocaleInfoModel
import com.lorvelix.bigbang.ui.presenter.GroupListPresenter
import com.lorvelix.bigbang.ui.ugc.browse.model.SendTo
import com.lorvelix.bigbang.ui.ugc.publish.bean.SendToBean
import com.lorvelix.bigbang.ui.ugc.publish.bean.UGCBean
import com.lorvelix.bigbang.ui.ugc.publish.presenter.PublishUGCPresenter
import com.lorvelix.bigbang.ui.ugc.publish.preview.ArticlePreviewFragment
import com.lorvelix.bigbang.ui.ugc.publish.preview.SearchTagActivity
import com.lorvelix.bigbang.ui.ugc.publish.preview.VideoPreviewFragment
import com.lorvelix.bigbang.utils.RecyclerViewUtil
import com.lorvelix.common.dialog.CommonFragmentDialog
import com.lorvelix.log.CommonLogger

import io.reactivex.Observable

import java.io.Serializable
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

class PublishPreviewActivity : BaseTitleActivity() {

    private var mPublishUGCPresenter: PublishUGCPresenter? = null
    private var mGroupListPresenter: GroupListPresenter? = null

    var mUGCBean: UGCBean? = null
    var mVideoPreviewFragment: VideoPreviewFragment? = null
    var mArticlePreviewFragment: ArticlePreviewFragment? = null
    var mSendToBeanList: MutableList<SendToBean>? = null
    var mSendToAdapter: SendToAdapter? = null
    private var mLoadingDialog:LoadingDialog? = null

    /**
     * Created lazily on first read. bind hides mLoadingDialog directly, so if this getter was
     * never read, those hide calls do nothing.
     */
    val loadingDialog: LoadingDialog?
    get() {
        if (mLoadingDialog==null) {
            mLoadingDialog = LoadingDialog(this)
        }
        return mLoadingDialog
    }

    /**
     * Receives presenter results keyed by method name. A null method is ignored, and unknown names
     * fall through to the empty else branch.
     */
    override fun bind(method: String?, model: IBaseModel?, modelList: MutableList<Any>?) {
        if (method!=null) {
            when(method) {
                "api/story/add" -> {
                    mLoadingDialog?.hide()
                }

                "group_list" -> {
                    // An empty group list hides the "meanwhile" label and the my-production row,
                    // and leaves the send-to list empty.
                    if (modelList!=null) {
                        mSendToBeanList?.clear()
                        if (modelList.size==0) {
                            findViewById<TextView>(R.id.tv_meanwhile)?.apply {
                                visibility = View.GONE
                            }
                            findViewById<LinearLayout>(R.id.ll_my_production)?.apply {
                                visibility = View.GONE }
                        }
                        // The cast assumes every item in modelList is a GroupInfoModel. Each one
                        // becomes a SendToBean of type 1.
                        for (group in modelList as MutableList<GroupInfoModel>) {
                            val sendGroupBean = SendToBean()
                            sendGroupBean.id = group.group_id
                            sendGroupBean.name = group.name
                            sendGroupBean.type = 1
                            sendGroupBean.avatar = group.avatar
                            // This is true only when the post came from a group and this group's
                            // id equals mUGCBean.groupId. Any null along the chain yields false.
                            if (mUGCBean?.isFromGroup()?.takeIf { it }?.run {
                                sendGroupBean.id == mUGCBean!!.groupId
                                } ?: false
                            ) {
                                // The originating group is preselected and marked must-checked. If
                                // its name is not empty, it is drawn into the title after the room
                                // icon.
                                sendGroupBean.isChecked = true
                                sendGroupBean.isMustChecked = true
                                sendGroupBean.name?.takeIf { !it.isEmpty() }?.let { setTitleWithImg(it) }
                            }
                            mSendToBeanList?.add(sendGroupBean)
                        }
                        //更新数据
                        mSendToAdapter?.notifyDataSetChanged()
                    }
                }
                "error" -> {
                    mLoadingDialog?.hide()
                }
                else -> {

                }
            }
        }
    }

    /**
     * Both presenters are built here, but only the publish presenter is returned to the base
     * class. The group presenter is attached separately in initPresenter, so this must run first
     * or that attach is skipped.
     */
    override fun getPresenter(): IPresenter<IBaseView<IBaseModel>> {
        mPublishUGCPresenter = PublishUGCPresenter(this)
        mGroupListPresenter = GroupListPresenter(this)
        return mPublishUGCPresenter as IPresenter<IBaseView<IBaseModel>>
    }

    override fun initPresenter() {
        super.initPresenter()
        mGroupListPresenter?.attachView(this)
    }

    /**
     * initData runs first so that mUGCBean is set before the title, the production box and the
     * preview fragment are chosen from it.
     */
    override fun initViews() {
        initData()
        mTitle = getString(R.string.ugc_publish_preview_title)
        mUGCBean?.takeIf { it.isFromGroup() }?.run {
            mTitle = getString(R.string.ugc_publish_preview_title_group)
        }
        CommonCache.getInstance().accountInfo?.run {
            this.avatar?.let { avatarUrl ->
                findViewById<ImageView>(R.id.iv).run {
                    loadCImgByDeftBorder(avatarUrl)
                }
            }
        }
        // A post from the production area forces the production box on and locks it, so
        // makeDataBeforeSubmit reports production as 1 for it.
        mUGCBean?.run { if (isFromProduction()) {
            findViewById<CheckBox>(R.id.rb_production).run {
                setChecked(true)
                setClickable(false)
            }

            findViewById<CheckBox>(R.id.rb_production)?.run {
                drawLeft(R.mipmap.ic_rb_checked_unenable)
            }
        }
        }
        // If permission is already granted, a location fix is requested right away. Otherwise
        // prepareGoSearchLocale asks for permission, and its success callback returns there to
        // request the fix.
        mPublishUGCPresenter?.run {
            if (checkLocationPermission()) {
                mPublishUGCPresenter?.run {
                    requestLocation(mResultListener)
                }
            } else {
                prepareGoSearchLocale()
            }
        }
        mUGCBean?.run {
            if (isVideo()) {
                mVideoPreviewFragment = VideoPreviewFragment.newInstance(mUGCBean)
                supportFragmentManager.beginTransaction().replace(R.id.fl_preview_layout, mVideoPreviewFragment!!).commit()
            }
        }
        mUGCBean?.run {
            if (isArticle()) {
                // An existing article fragment is reused rather than rebuilt. Both kinds go into
                // the same fl_preview_layout container, so replace leaves only the last one added.
                mArticlePreviewFragment = mArticlePreviewFragment ?: ArticlePreviewFragment.newInstance(mUGCBean)
                supportFragmentManager.beginTransaction().replace(R.id.fl_preview_layout, mArticlePreviewFragment!!).commit()
            }
        }
        // bind clears and refills this same list and then notifies the adapter, which is given
        // this reference here.
        mSendToBeanList = ArrayList()
        mSendToAdapter = SendToAdapter(mSendToBeanList,this)
        RecyclerViewUtil.init(this,findViewById<RecyclerView>(R.id.rv_sent_to),mSendToAdapter)
        initListener()
        setView()
    }

    private fun initData() {
        intent?.run {
            // Without an "mData" extra, mUGCBean stays null and the mUGCBean?. blocks in this
            // class are skipped.
            if (getSerializableExtra("mData")!=null) {
                mUGCBean=this.getSerializableExtra("mData") as UGCBean
            }
        }
        // Asks for the user's groups. bind's "group_list" branch turns a list of GroupInfoModel
        // into send-to entries.
        mGroupListPresenter?.run {
            getMyGroupList()
        }
    }

    private fun initListener() {
        findViewById<TextView>(R.id.tv_ok)?.run {
            setOnTouchListener(object : OnClickEffectTouchListener() {

                // The confirm button submits through add, which finishes this screen with the
                // built bean.
                override fun onTouchClick(view: View?) {
                    add()
                }
            })
        }
        findViewById<TextView>(R.id.tv_tag)?.run {
            setOnClick {
                Intent(this@PublishPreviewActivity, SearchTagActivity::class.java).run {
                    this@PublishPreviewActivity.startActivityForResult(this, REQUEST_CODE_TAG)
                    this@PublishPreviewActivity.bottomEnter()
                }
            }
        }
        findViewById<TextView>(R.id.tv_poi)?.run{
            setOnClick {

                // When the device location service is off, the dialog sends the user to the system
                // location settings. onActivityResult resumes the flow on return if the service is
                // then on.
                if (!this@PublishPreviewActivity.isLocServiceEnable()) {
                    showDialogOnlyOk(this@PublishPreviewActivity, R.string.ugc_need_location_service, {
                        Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).run {
                            this@PublishPreviewActivity.startActivityForResult(this, REQUEST_CODE_FOR_ACTION_LOCATION_SOURCE_SETTINGS)

                        }
                    })
                }else {
                    // This flag tells prepareGoSearchLocale to open the place picker instead of
                    // requesting another fix. It is consumed and reset there, once permission is
                    // held.
                    mIsClickADDLocation = true
                    prepareGoSearchLocale()
                }
            }
        }
        findViewById<CheckBox>(R.id.rb_production)?.run {
            setOnCheckedChangeListener { compoundButton, b ->
            }
        }
    }

    /**
     * The types must be loaded before the first POI search. mLocaleInfo is created here, and
     * saveLocale does nothing until it exists.
     */
    private fun setView() {
        loadSearchTypes()
        mLocaleInfo = LocaleInfoModel()
    }

    /**
     * Log tag, for example "IMLogic#PublishPreviewActivity".
     */
    private val TAG="IMLogic#"+javaClass.simpleName
    /**
     * The request codes 98 here, 99 for CODE_REQUEST_LIMITATION and 9 for REQUEST_CODE_TAG keep
     * the results apart in onActivityResult.
     */
    private val CODE_REQUEST_LOCALE = 98

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This is checked before the result-code test, so it runs whatever result the settings
        // screen returns.
        if (requestCode == REQUEST_CODE_FOR_ACTION_LOCATION_SOURCE_SETTINGS) {
            if (this@PublishPreviewActivity.isLocServiceEnable()) {
                prepareGoSearchLocale()
            }
        }
        if (resultCode != RESULT_OK) {
        }else {
            when(requestCode) {
                REQUEST_CODE_TAG -> {
                    setTag(data?.getStringExtra("mData"))
                }
                CODE_REQUEST_LOCALE -> {
                    // A result without a "locationChosen" POI clears the place and the
                    // coordinates. When a POI is present, it is stored first so that updateLocale
                    // can read its coordinates.
                    val poiInfo = data?.getParcelableExtra<PoiInfo>("locationChosen")
                    if (poiInfo != null) {
                        mLocaleInfo?.mPoi = poiInfo
                        updateLocale(poiInfo.name)
                    }else {
                        updateLocale("")
                    }
                }
                CODE_REQUEST_LIMITATION -> {

                }
            }
        }
    }

    /**
     * An empty or null tag clears the text and shows the plain ic_tag icon. Any other tag is shown
     * with ic_ugc_tag_blue.
     */
    private fun setTag(tag:String?) {
        if (TextUtils.isEmpty(tag)) {
            findViewById<TextView>(R.id.tv_tag).run {
                setText("")
            }
            findViewById<TextView>(R.id.tv_tag)?.run {
                drawLeftAndRight(R.mipmap.ic_tag, R.mipmap.ic_arrow_right)
            }
        }else {
            findViewById<TextView>(R.id.tv_tag).run {
                setText(tag)
            }
            findViewById<TextView>(R.id.tv_tag)?.run {
                drawLeftAndRight(R.mipmap.ic_ugc_tag_blue, R.mipmap.ic_arrow_right)
            }
        }
    }

    /**
     * Holds the POIs gathered across all search types. The copy-on-write list lets goSearchLocale
     * copy it while later search batches are still being appended.
     */
    private var mPoiList = CopyOnWriteArrayList<PoiInfo>()
    private var mLocation: BDLocation?=null
    private var mLocaleInfo: LocaleInfoModel?=null

    private val mResultListener = object : OnLocationResultListener {
        override fun onLocationSucceed(location: BDLocation?) {
            // The fix is kept for every later search call in the chain, which reads it with !!, so
            // searching starts only from here.
            mLocation=location
            searchLocale()
        }

        override fun onLocationFailed(code: Int, reason: String) {
        }
    }

    /**
     * Passes a snapshot of the POIs found so far as "locationResult". The pick comes back under
     * CODE_REQUEST_LOCALE.
     */
    private fun goSearchLocale() {
        Intent(this,SearchUGCLocationActivity::class.java).run {
            putParcelableArrayListExtra("locationResult", ArrayList(mPoiList))
            startActivityForResult(this,CODE_REQUEST_LOCALE)
            this@PublishPreviewActivity.bottomEnter()
        }
    }

    /**
     * An empty or null name resets the row and blanks both geo fields. Otherwise the coordinates
     * are copied from mLocaleInfo.mPoi, so that must be set before this call, as onActivityResult
     * does.
     */
    private fun updateLocale(localeName:String?) {
        if (TextUtils.isEmpty(localeName)) {
            findViewById<TextView>(R.id.tv_poi)?.apply { setText("") }
            findViewById<TextView>(R.id.tv_poi)?.run {
                drawLeftAndRight(R.mipmap.ic_ugc_location_gray, R.mipmap.ic_arrow_right)
            }
            mUGCBean?.run {
                setGeo_lat("")
            }
            mUGCBean?.run {
                geo_lng = ""
            }
        }else {
            // Coordinates come from the chosen POI.
            mUGCBean?.run { geo_lat = mLocaleInfo?.mPoi?.location?.latitude.toString() }
            mUGCBean?.run { geo_lng = mLocaleInfo?.mPoi?.location?.longitude.toString() }
            findViewById<TextView>(R.id.tv_poi)?.run {
                setText(localeName)
            }
            findViewById<TextView>(R.id.tv_poi)?.run { drawLeftAndRight(R.mipmap.ic_ugc_location_blue, R.mipmap.ic_arrow_right) }
            checkValid()
        }
    }

    /**
     * Starts at -1 so that the first increment in getNextSearchType reads index 0.
     */
    private var mTypeIndex = -1
    private var mTypes: Array<String>? = null


    /**
     * Starts a POI search around mLocation for the next type name. When the types are used up, or
     * no publish presenter exists, the chain ends in searchLocaleFailed.
     */
    private fun searchLocale() {
        getNextSearchType()?.takeIf {mPublishUGCPresenter!=null }?.run {
            mPublishUGCPresenter?.performPoiSearch(mLocation!!, this, 7, mSearchResultListener)
        }?:run {
            searchLocaleFailed()
        }
    }

    private fun searchLocaleFailed() {
    }

    /**
     * mTypeIndex is bumped before the check and never reset, so each call moves forward through
     * the types. With three types, the first three calls return entries 0 to 2, and every later
     * call returns null. A null return ends the search chain.
     */
    private fun getNextSearchType(): String? {
        mTypes?.run {
            mTypeIndex++
            if (mTypeIndex >= this.size) {
                return null
            }
            return mTypes!![mTypeIndex]
        } ?: return null
    }

    /**
     * Success and failure both lead back to searchLocale, so one failed type does not stop the
     * remaining ones.
     */
    private val mSearchResultListener = object : OnSearchResultListener {
        override fun onSearchSuccess(poiResult: PoiResult?) {
            handleSearchResult(poiResult)
        }

        override fun onSearchFailed(code: Int, reason: String) {
            searchLocale()
        }
    }

    private fun loadSearchTypes() {
        mTypes = resources.getStringArray(R.array.location_type_name)
    }

    /**
     * A null result skips straight to the next type. The first batch added to an empty list
     * supplies the default POI at index 0, and later batches are only appended. For example, with
     * types A, B and C, if A returns results, they come first in the list and A's first result
     * becomes the default.
     */
    private fun handleSearchResult(poiResult: PoiResult?) {
        if (poiResult == null) {
            searchLocale()
            return
        }

        for (i in poiResult.allPoi.indices) {
            CommonLogger.i(TAG, "handleSearchResult:" + poiResult.allPoi[i].name)
        }
        if (mPoiList.isEmpty()) {
            mPoiList.addAll(poiResult.allPoi)
            setDefaultPoi()
        } else {
            mPoiList.addAll(poiResult.allPoi)
        }

        // The next search starts 100 ms later. Observable.timer emits on RxJava's computation
        // scheduler by default, so that call runs off the main thread.
        Observable.timer(100, TimeUnit.MILLISECONDS).subscribe { searchLocale() }
    }

    /**
     * Only the in-memory mLocaleInfo is updated. The place row text and the bean's coordinates
     * change only through updateLocale.
     */
    private fun setDefaultPoi() {
        saveLocale(mPoiList[0])
    }

    private fun saveLocale(poiInfo: PoiInfo) {
        mLocaleInfo?.run {
            mPoi = poiInfo
        }
    }

    /**
     * Sets isBackEdit to false, where the back path in onBackPressed sets it to true, and returns
     * the bean as "mData" with RESULT_OK.
     */
    private fun add() {
        makeDataBeforeSubmit()
        val intent = Intent()
        mUGCBean?.run {
            isBackEdit = false
            intent.putExtra("mData",this as Serializable)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun makeDataBeforeSubmit() {
        // Group ids come from the send-to list, and the !! below requires this value to be
        // non-null. The user list is always empty here.
        val sendToGroup = mSendToBeanList?.getSendToGroup()
        val sendToUser = emptyList<String>()
        // production is 1 when the box is checked and 0 otherwise.
        val production = if (findViewById<CheckBox>(R.id.rb_production).isChecked) 1 else 0
        mUGCBean?.run {
            isVideo()
            // Text typed in the video preview goes to the second edit item
            mVideoPreviewFragment?.getVideoText()?.let { videoText ->
                if (mUGCBean!!.editItemList.size > 1) {
                    // With three items, index 1 is replaced. With one item, the text is appended
                    // and so also lands at index 1. With an empty list, it is appended at index 0.
                    mUGCBean?.editItemList?.set(1, EditItem(videoText))
                } else {
                    mUGCBean?.editItemList?.add(EditItem(videoText))
                }
            }
        }
        val sendTo = SendTo(sendToGroup!!, sendToUser, production)
        mUGCBean?.run {
            this.sendTo = sendTo
        }
        mUGCBean?.run {
            // The tags and the place are read back from the visible TextViews, so whatever setTag
            // and updateLocale last showed is what gets submitted.
            tags = findViewById<TextView>(R.id.tv_tag).text.toString()
        }
        mUGCBean?.run {
            poi = findViewById<TextView>(R.id.tv_poi)?.text?.toString()
        }
    }

    private val CODE_REQUEST_LIMITATION = 99

    private fun checkValid(): Boolean {
        return true
    }

    override fun customizeToolbar(toolbar: Toolbar) {
        super.customizeToolbar(toolbar)
    }

    override fun getTitleText(): String? {
        return mTitle
    }

    var mTitle: String = ""

    /**
     * The title text is mTitle, two spaces, the placeholder "ico " and the group name. The room
     * icon span covers the fixed range of characters 4 to 7, and an empty title leaves the toolbar
     * unchanged.
     */
    fun setTitleWithImg(title: String) {
        if (TextUtils.isEmpty(title)) {
            return
        }

        // Bounds must be set before the span can draw the drawable; here they are its minimum
        // size.
        val drawable = getDrawable(R.mipmap.ic_ugc_title_room)!!
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight())
        val span = CenterAlignImageSpan(drawable)
        val name = SpannableString("$mTitle" + "  ico " + title)
        name.setSpan(span, 4, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        super.setTitle(name)
    }

    override fun getContentLayoutId(): Int = R.layout.activity_publish_preview

    /**
     * The first callback finishes with RESULT_OK and no data. The second stores the bean in this
     * activity's own intent, sets isBackEdit to true, rebuilds send-to, tag and place, and returns
     * that intent.
     */
    override fun onBackPressed() {
        showCommonDialog(R.string.ugc_give_up, R.string.ugc_back_edit, R.string.ugc_are_you_sure_back_edit, {
            setResult(RESULT_OK)
            finish()
        }, {
            mUGCBean?.run {
                this@PublishPreviewActivity.intent.putExtra("mData", this as Serializable)
            }
            mUGCBean?.run {
                isBackEdit = true
            }
            makeDataBeforeSubmit()
            setResult(RESULT_OK,this@PublishPreviewActivity.intent)
            super.onBackPressed()
        })
    }

    private var mIsClickADDLocation = false

    /**
     * Without permission, it asks for it and retries through mRequestListener.onSuccess. With
     * permission, a pending place-row tap opens the picker; otherwise a location fix is requested
     * to fill mPoiList.
     */
    fun prepareGoSearchLocale() {
        mPublishUGCPresenter?.run {
            if (checkLocationPermission()) {
                if (mIsClickADDLocation) {
                    mIsClickADDLocation = false
                    goSearchLocale()
                }else {
                    mPublishUGCPresenter?.run {
                        requestLocation(mResultListener)
                    }
                }
            }else {
                // Marks the permission request as one this screen asked for, which makes onFailed
                // take the settings-dialog path.
                mAutoRequire = true
                mPublishUGCPresenter?.run {
                    requestLocationPermission(mRequestListener)
                }
            }
        }
    }

    private var mAutoRequire: Boolean? = false
    private val mRequestListener = object : OnLocationPermissionCallback {
        override fun onSuccess() {
            prepareGoSearchLocale()
        }

        override fun onFailed(isRational: Boolean) {
            if (mAutoRequire!!) {
                showAuthRequireDialog(resources.getString(R.string.tip_require_location_permission_ugc))
            }else {
                showTipsDialog(resources.getString(R.string.tip_location_permission_failed))
            }
        }
    }

    /**
     * The right button of the auth dialog asks for location permission again through startAuth.
     */
    private var mAuthRequestListener = DialogInterface.OnClickListener { dialog, which ->
        startAuth()
    }

    private fun showTipsDialog(tips: String?) {
        CommonFragmentDialog.Builder()
           .setContent(tips)
           .setRightButton(R.string.txt_ok,null)
           .build()
           .show(this)
    }

    /**
     * Has a left button with no listener, which only dismisses, and a right settings button
     * colored c_FC8224 that goes to mAuthRequestListener.
     */
    private fun showAuthRequireDialog(tips: String?) {
        CommonFragmentDialog.Builder().setTitleRes(R.string.txt_start_location_service).setLeftButton(R.string.txt_not_yet,null)
                .setRightButton(R.string.txt_setting,mAuthRequestListener).setContent(tips).setLabelRightColor(resources.getColor(R.color.c_FC8224))
                .build()
                .show(this)
    }

    private fun startAuth() {
        mPublishUGCPresenter?.run {
            requestLocationPermission(mRequestListener)
        }
    }


    companion object Type {
        const val REQUEST_CODE_TAG = 9
    }
}

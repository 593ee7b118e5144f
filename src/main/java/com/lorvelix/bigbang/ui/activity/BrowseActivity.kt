/*
 * Full-screen pager over a list of browse items and a start index, both read from the
 * BrowseManager singleton. The close, download, page indicator and show-original controls are
 * shown or hidden according to BrowseManager flags. A long press opens an action menu chosen by
 * the item's sender and the user's group role, and the picked action goes to BrowsePresenter and
 * may remove the item from the list. Loading an original image runs through the presenter, and its
 * progress callbacks are turned into mHandler messages, so every visibility or text change for the
 * original button runs on the handler's looper. On destroy, BrowseManager is reset and the
 * adapter's pages and video are closed.
 */
package com.lorvelix.bigbang.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.ActivityOptionsCompat
import androidx.viewpager.widget.ViewPager

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.activity.BaseActivity
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.common.extension.bottomEnter
import com.lorvelix.bigbang.common.extension.bottomExit
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.third.image.helper.ImageUtil
import com.lorvelix.bigbang.ui.adapter.BrowseAdapter
import com.lorvelix.bigbang.ui.controller.group.GroupMsgAMenuController
import com.lorvelix.bigbang.ui.dialog.ActionDialog
import com.lorvelix.bigbang.ui.listener.IBrowseInfo
import com.lorvelix.bigbang.ui.manager.BrowseManager
import com.lorvelix.bigbang.ui.model.login.CommonDialogInfo
import com.lorvelix.bigbang.ui.presenter.BrowsePresenter
import com.lorvelix.bigbang.utils.CommonUtil
import com.lorvelix.log.CommonLogger
import com.lorvelix.network.box.OnProgressUpdateListener
import com.lorvelix.network.box.Task
import com.lorvelix.utils.FileUtils
import com.lorvelix.utils.StatusBarUtils

import java.io.Serializable

import kotlin.math.max
import kotlin.math.min


class BrowseActivity : BaseActivity() {

    /**
     * Creates the BrowsePresenter on first call and caches it in mBrowsePresenter, so later calls
     * and the menu callbacks all share one instance; the cast only widens it to the type the base
     * class expects.
     */
    override fun getPresenter(): IPresenter<IBaseView<IBaseModel>>? {
        if (mBrowsePresenter == null) {
            mBrowsePresenter = BrowsePresenter(this)
        }
        return mBrowsePresenter as IPresenter<IBaseView<IBaseModel>>
    }

    private var mShowDownButton: Boolean = false

    private var mShowCloseButton: Boolean = false

    override fun getContentLayoutId(): Int = R.layout.layout_activity_browse

    private var mShowOriginButton: Boolean = false

    private var mCurIndex: Int = 0

    /**
     * Remembers whether the original-image container should be visible, so setAlpha can restore
     * it; only the MSG_SHOW_ORIGIN and MSG_HIDE_ORIGIN handlers change it.
     */
    private var mOriginalStatus: Boolean = false

    /**
     * These status flags record the visibility last chosen by updateIndicator and initControls, so
     * setAlpha can restore exactly those controls once alpha is back at 1.
     */
    private var mIndicatorStatus: Boolean = false

    private var mDownloadButtonStatus: Boolean = false

    private var mCloseButtonStatus: Boolean = false


    private var mShowIndicator: Boolean = false

    /**
     * The list is taken from BrowseManager in initViews; deleteBrowseItem removes entries from it
     * in place, and positions from the pager and the menus index into it.
     */
    private var mBrowseList : ArrayList<IBrowseInfo>? = null

    private var mAdapter : BrowseAdapter? = null

    private var mBrowsePresenter : BrowsePresenter? = null

    /**
     * Boxed Int read from the "mData" extra and passed unchanged to showMenuAsGroupOwnerBrowse; it
     * stays null when the screen was started without that extra.
     */
    private var typeOperationLongPress : Int? = null

    /**
     * On each page change it records the index, re-checks the original button and indicator for
     * the new item, and stops any playing video.
     */
    private val mPageChangeListener: ViewPager.SimpleOnPageChangeListener
            = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            mCurIndex = position
            checkShowOrigin(position)
            updateIndicator()
            mAdapter?.stopVideoPlay()
        }
    }

    /**
     * A tap closes the screen and a long press opens the menu, but only when BrowseManager enables
     * each behaviour.
     */
    private val mPressListener: BrowseAdapter.OnItemPressListener
            = object : BrowseAdapter.OnItemPressListener {

        override fun onClick(position: Int) {
            if (BrowseManager.getInstance().isEnableClickClose()) {
                finish()
            }
        }

        override fun onLongPress(position: Int) {
            if (BrowseManager.getInstance().isEnableLongPress()) {
                showLongPressMenu(position)
            }
        }
    }

    /**
     * Shows the original container right away and then calls checkCache, which posts a show or
     * hide message; that message runs later, so the final visibility is decided by the cache
     * check.
     */
    private fun checkShowOrigin(index : Int) {
        mShowOriginButton = BrowseManager.getInstance().isShowOriginButton(index)
        if(mShowOriginButton) {
            findViewById<FrameLayout>(R.id.container_show_origin)?.visibility = View.VISIBLE

            updateOrigin()
            val originUrl = getCurOriginUrl()
            if(originUrl != null) {
                checkCache(originUrl)
            }
        }
        else {
            hideOrigin()
        }
    }

    /**
     * When the current item's extra info carries a size, the button text includes that size
     * formatted by FileUtils.Kb2FileSize; otherwise it uses the plain show-original label.
     */
    private fun updateOrigin() {
        val item = mBrowseList?.get(mCurIndex)
        if(item != null) {
            val size = item?.getExtraInfo()?.size
            if(size != null) {
                findViewById<Button>(R.id.btn_show_origin)?.text = resources.getString(R.string.format_show_origin,FileUtils.Kb2FileSize(size))
            }
            else {
                findViewById<Button>(R.id.btn_show_origin)?.setText(R.string.txt_show_origin)
            }
        }
    }

    private var mGroupMsgAController: GroupMsgAMenuController? = null
    /**
     * The menu controller is built lazily on first use and reused for every later long press.
     */
    private fun getActionMenuController(): GroupMsgAMenuController? {
        if(mGroupMsgAController == null){
            mGroupMsgAController = GroupMsgAMenuController(this)
        }
        return mGroupMsgAController
    }

    /**
     * Picks one of three menus: the sender's own menu when the item's owner id equals the
     * signed-in uid, the owner menu in a group session when the user owns the room or has role
     * "2", and the other-sender menu in every remaining case.
     */
    private fun showLongPressMenu(pos: Int) {
        val item = mBrowseList?.get(pos)
        val senderId = item?.getOwnerId();
        if(item != null) {
            val immer = SimpleIMManager.getInst()
            if(TextUtils.equals(senderId,immer.myUid)){
                showMenuSendByMe(pos)
            }else {
                val sessionType = BrowseManager.getInstance().mSessionType
                // session type 2 is a group session
                if (sessionType != null && sessionType == 2) {
                    val owner = immer.roomHandler.isOwner
                    if (owner) {
                        showMenuAsGroupOwner(pos)
                        return
                    }
                    var role = immer.roomHandler?.userInfoProvider?.getUserRole(immer.myUid)
                    if (TextUtils.equals(role,"2")) {
                        showMenuAsGroupOwner(pos)
                        return
                    }
                }
                showMenuSendByOther(pos)
            }

        }
    }

    /**
     * Menu positions: 0 saves the item, 1 deletes it through the presenter with false and removes
     * it locally, 2 reports it; pos is the page the long press came from, captured when the menu
     * opens.
     */
    private fun showMenuSendByOther(pos: Int){
        getActionMenuController()?.showMenuSendByOtherBrowse(
            object : ActionDialog.DialogActionListener {
                override fun onDialogActionBack(position: Int, data: Any?) {
                    when(position){
                        0 -> {
                            saveByPos(pos)
                        }
                        1 ->{
                            mBrowsePresenter?.deleteItem(mBrowseList?.get(pos), false)
                            deleteBrowseItem(pos)
                        }
                        2 ->{
                            mBrowsePresenter?.reportItem(mBrowseList?.get(pos))

                        }
                    }
                }
            }
        )
    }
    /**
     * Owner menu positions: 0 saves and 1 deletes with true; the item set shown is chosen by
     * typeOperationLongPress.
     */
    private fun showMenuAsGroupOwner(pos: Int){
        getActionMenuController()?.showMenuAsGroupOwnerBrowse(
            typeOperationLongPress,
            object : ActionDialog.DialogActionListener {
            override fun onDialogActionBack(position: Int, data: Any?) {
                when(position) {
                    0 ->{
                        saveByPos(pos)
                    }
                    1 ->{
                        mBrowsePresenter?.deleteItem(mBrowseList?.get(pos), true)
                        deleteBrowseItem(pos)
                    }
                }
            }
        })
    }
    /**
     * Only a CommonDialogInfo result with type 1 triggers a delete; every other result is ignored.
     */
    private fun showMenuSendByMe(pos: Int){
        getActionMenuController()?.showMenuSendByMe(null,object : ActionDialog.DialogActionListener {
            override fun onDialogActionBack(position: Int, data: Any?) {
                if (data is CommonDialogInfo) {
                    if (data.type == 1) {
                        mBrowsePresenter?.deleteItem(mBrowseList?.get(pos), false)
                        deleteBrowseItem(pos)
                    }
                }
            }
        })
    }

    /**
     * The item is removed first, so an emptied list closes the screen; the adapter is notified
     * afterwards in both cases.
     */
    fun deleteBrowseItem(pos: Int) {
        mBrowseList?.removeAt(pos)
        if (mBrowseList == null || mBrowseList!!.isEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAfterTransition();
            } else {
                finish();
            }
        }
        mAdapter?.notifyDataSetChanged()
    }


    private fun saveByPos(position: Int) {
        mBrowsePresenter?.saveItem(mBrowseList?.get(position))
    }

    companion object {
        /**
         * A null context returns without starting anything.
         */
        fun activityStart(context: Context?,typeOperationLongPress: Int?) {
            if (context == null) {
                return
            }
            val intent = Intent()
            // The Int is stored boxed as Serializable under "mData", and initViews reads it back
            // as a Serializable.
            intent.putExtra("mData",typeOperationLongPress as Serializable?)
            intent.setClass(context, BrowseActivity::class.java)
            context.startActivity(intent)
        }

        /**
         * Passes the resource id R.array.operate_menu_group_owner_browse as the
         * typeOperationLongPress value.
         */
        fun activityStart(context: Context?) {
            activityStart(context, R.array.operate_menu_group_owner_browse)
        }

        /**
         * This starts the screen without "mData", so typeOperationLongPress stays null.
         */
        fun activityStart(context: Context?, activityOptionsCompat: ActivityOptionsCompat) {
            if (context == null) {
                return
            }
            val intent = Intent()
            intent.setClass(context, BrowseActivity::class.java)
            context.startActivity(intent)
        }
    }


    override fun bind(flag: String?, data: IBaseModel?, listData: MutableList<Any>?) {
    }

    override fun initViews() {
        // Reads the extra written by activityStart. When it is absent or null, the menu falls back
        // to the owner menu.
        typeOperationLongPress = intent.getSerializableExtra("mData") as Int?
        setRootBackground(Color.WHITE)
        mBrowseList = BrowseManager.getInstance().getBrowseList()
        // With no items there is nothing to page through, so the screen closes before the adapter
        // and controls are built; because of this early return, updateIndicator can rely on a
        // non-null list later.
        if(mBrowseList == null || mBrowseList?.size == 0) {
            onBackPressed()
            return;
        }

        // vp_browser
        mCurIndex = BrowseManager.getInstance().getIndex()
        // The adapter receives the same list instance, so removals in deleteBrowseItem show up
        // after notifyDataSetChanged.
        mAdapter = BrowseAdapter(this, mBrowseList!!)
        mAdapter?.mPressListener = mPressListener
        mAdapter?.mInitIndex = mCurIndex
        val vp: ViewPager? = findViewById(R.id.vp_browser)
        if (vp != null) {
            vp.adapter = mAdapter
            vp.currentItem = mCurIndex
            vp.addOnPageChangeListener(mPageChangeListener)
        }

        initControls()
    }


    /**
     * Both optional containers start GONE, and checkShowOrigin and updateIndicator then decide
     * their visibility for the starting page; this is why those calls come last.
     */
    private fun initControls() {
        mShowDownButton = BrowseManager.getInstance().isShowDownButton()
        mShowCloseButton = BrowseManager.getInstance().isShowCloseButton()

        findViewById<FrameLayout>(R.id.container_show_origin)?.visibility = View.GONE
        findViewById<FrameLayout>(R.id.container_center_progress)?.visibility = View.GONE

        // iv_close
        findViewById<ImageView>(R.id.iv_close)?.setOnClickListener {
            onBackPressed()
        }
        findViewById<Button>(R.id.btn_show_origin)?.setOnClickListener{
            tryLoadOrigin()
        }

        if(mShowDownButton){
            findViewById<ImageView>(R.id.iv_download)?.visibility = View.VISIBLE

            // With the download button enabled, tapping it saves the current item.
            findViewById<ImageView>(R.id.iv_download)?.setOnClickListener {
                saveByPos(mCurIndex)
            }
            mDownloadButtonStatus = true
        }
        else {
            findViewById<ImageView>(R.id.iv_download)?.visibility = View.GONE
            mDownloadButtonStatus = false
        }

        if(mShowCloseButton){
            findViewById<ImageView>(R.id.iv_close)?.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_close)?.setOnClickListener {
                onBackPressed()
            }
            mCloseButtonStatus = true
        }
        else {
            findViewById<ImageView>(R.id.iv_close)?.visibility = View.GONE
            mCloseButtonStatus = false
        }

        // Runs for the initial page here, because onPageSelected does not fire for the currentItem
        // set in initViews.
        checkShowOrigin(mCurIndex)

        updateIndicator()

    }

    /**
     * For example, with the current index 2 of 5 items the format receives "3" and "5"; with a
     * single item the indicator stays hidden.
     */
    private fun updateIndicator(){

        val isShowIndicator = BrowseManager.getInstance().isShowIndicator()
        val list = mBrowseList
        if(isShowIndicator && list!!.size > 1) {

            findViewById<TextView>(R.id.tv_indicator)?.visibility = View.VISIBLE

            findViewById<TextView>(R.id.tv_indicator)?.text =
                String.format(
                    getString(R.string.format_browse_indicator),
                    "${mCurIndex + 1}",
                    "${list!!.size}"
                )

            mIndicatorStatus = true
        }
        else {
            findViewById<TextView>(R.id.tv_indicator)?.visibility = View.GONE
            mIndicatorStatus = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.clearStatusBar(this)
    }


    override fun onBackPressed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition()
        } else {
            finish()
        }
    }

    override fun startActivityAnim() {
        bottomEnter()
    }

    override fun closeActivityAnim() {
        bottomExit()
    }

    /**
     * Maps a fraction to an ARGB black whose alpha is percent*255, clamped to 0..1 first.
     */
    private fun convertPercentToBlackAlphaColor(percent: Float): Int {
        // For example, 0.5 gives 127, hex "7f" and "#7f000000"; 0.02 gives 5, hex "5", which is
        // padded to "05" so the colour string keeps eight hex digits.
        val alphaHex: String = Integer.toHexString((255 * min(1f, max(0f, percent))).toInt())
        return Color.parseColor("#" + (if(alphaHex!!.lowercase().length < 2) "0" else "")  + alphaHex!!.lowercase() + "000000")
    }

    /**
     * Public hook that fades the black background; below full opacity all controls are hidden, and
     * at 1 or above only those whose status flag is set are shown again.
     */
    fun setAlpha(alpha : Float) {
        val alphaColor = convertPercentToBlackAlphaColor(alpha)
        findViewById<RelativeLayout>(R.id.root_browser)?.setBackgroundColor(alphaColor)

        if(alpha >= 1){
            if (mIndicatorStatus) {
                findViewById<TextView>(R.id.tv_indicator)?.visibility = View.VISIBLE
            }
            if(mOriginalStatus){
                findViewById<FrameLayout>(R.id.container_show_origin)?.visibility = View.VISIBLE
            }
            if(mDownloadButtonStatus){
                findViewById<ImageView>(R.id.iv_download)?.visibility = View.VISIBLE
            }
            if(mCloseButtonStatus){
                findViewById<ImageView>(R.id.iv_close)?.visibility = View.VISIBLE
            }
        }
        else {
            findViewById<TextView>(R.id.tv_indicator)?.visibility = View.GONE
            findViewById<FrameLayout>(R.id.container_show_origin)?.visibility = View.GONE
            findViewById<ImageView>(R.id.iv_download)?.visibility = View.GONE
            findViewById<ImageView>(R.id.iv_close)?.visibility = View.GONE
        }
    }


    /**
     * Loads the original for the current page: a URL that fails isNetUrl returns true with no
     * change, an empty one hides the container and returns false, a cached one posts
     * MSG_LOAD_COMPLETE at once, and any other starts a presenter download with progress.
     */
    private fun tryLoadOrigin(): Boolean {
        val originUrl :String? = getCurOriginUrl()
        if(!CommonUtil.isNetUrl(originUrl)) {
            return true
        }
        if(TextUtils.isEmpty(originUrl)){
            hideOrigin()
            return false;
        }

        // The container is shown and the label reset to "0 %" before the cache check, which may
        // then post a hide message.
        findViewById<FrameLayout>(R.id.container_show_origin)!!.visibility = View.VISIBLE

        findViewById<Button>(R.id.btn_show_origin)?.setText("0 %")

        if(checkCache(originUrl!!)){
            val message = mHandler.obtainMessage()
            val values = Bundle()
            values.putString("load_url", originUrl)
            message.what = MSG_LOAD_COMPLETE
            message.obj = values
            mHandler.sendMessage(message)
            return true;
        }

        loadOriginImage(originUrl!!)
        return true;
    }

    /**
     * The normal URL of the current page's item serves as the original-image address in every
     * lookup here.
     */
    private fun getCurOriginUrl(): String? {
        return mBrowseList?.get(mCurIndex)?.getNormalUrl()
    }

    /**
     * Always hides the container, but asks the adapter to swap in the original only when the
     * finished URL maps back to the page still on screen.
     */
    private fun loadOriginComplete(loadPath:String?) {


        loadPath?.apply {

            hideOrigin()
            if(mCurIndex == getRealIndexWithPath(this)){
                mAdapter?.loadOrigin(mBrowseList!![mCurIndex])
            }
        }
    }

    /**
     * A progress update for a URL that is not the current page's leaves the button unchanged, so
     * switching pages during a download does not overwrite the new page's label.
     */
    private fun updateOriginProgress(datas: Bundle?) {
        if(datas != null) {
            val loadPath = datas.getString("load_url")
            val curProgress = datas.getInt("load_progress")
            if(mCurIndex == getRealIndexWithPath(loadPath)){
                findViewById<Button>(R.id.btn_show_origin)?.text = String.format("%s %%", curProgress.toString())
            }
        }
    }

    /**
     * Linear, case-insensitive search by normal URL; a null or empty path, an empty list or no
     * match all return 0.
     */
    private fun getRealIndexWithPath(path: String?) : Int {
        if (!path.isNullOrEmpty() && !mBrowseList.isNullOrEmpty()) {
            for (i in 0 until mBrowseList!!.size) {
                val item = mBrowseList!![i]
                if (path.equals(item?.getNormalUrl(), ignoreCase = true)) {
                    return i
                }
            }
        }
        return 0;
    }

    /**
     * Looks for the URL in the Glide disk cache through ImageUtil; a cached file hides the
     * show-original container and returns true, otherwise the container is shown and false is
     * returned.
     */
    private fun checkCache(url: String) : Boolean {
        val myFile = ImageUtil.getGlideCacheFile(this,url)
        if(myFile != null && myFile.exists()) {
            hideOrigin()
            return true
        }

        showOrigin()
        return false
    }

    /**
     * Resets the shared BrowseManager state so the next browse session starts fresh, then closes
     * the adapter pages and stops video.
     */
    override fun postOnDestroy() {
        super.postOnDestroy()

        BrowseManager.getInstance().reset()

        mAdapter?.closePage()
        mAdapter?.stopVideoPlay()
    }

    private val MSG_LOAD_ORIGIN = 0
    private val MSG_LOAD_COMPLETE = 1
    private val MSG_UPDATE_PROGRESS = 2
    private val MSG_HIDE_ORIGIN = 3
    private val MSG_SHOW_ORIGIN = 4
    /**
     * Built at construction without an explicit Looper, so it posts to the thread that creates the
     * activity; the download progress callbacks reach the UI only through this handler.
     */
    private val mHandler = Handler(object : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            // MSG_LOAD_ORIGIN returns the result of tryLoadOrigin; every other message returns
            // false, which lets Handler's own handleMessage run as well.
            if (msg.what == MSG_LOAD_ORIGIN) {
                return tryLoadOrigin()
            } else if (msg.what == MSG_LOAD_COMPLETE) {
                if (msg.obj is Bundle) {
                    val datas = msg.obj as Bundle
                    loadOriginComplete(datas.getString("load_url"))
                }
            } else if (msg.what == MSG_UPDATE_PROGRESS) {
                if (msg.obj is Bundle) {
                    val datas = msg.obj as Bundle
                    updateOriginProgress(datas)
                }
            }else if (msg.what == MSG_HIDE_ORIGIN) {
                findViewById<FrameLayout>(R.id.container_show_origin)?.visibility = View.GONE
                mOriginalStatus = false
            }
            else if (msg.what == MSG_SHOW_ORIGIN) {
                findViewById<FrameLayout>(R.id.container_show_origin)?.visibility = View.VISIBLE
                mOriginalStatus = true

            }
            return false
        }
    })

    /**
     * Posts the change instead of applying it, so it takes effect after the current call returns,
     * in the order the messages were sent.
     */
    private fun hideOrigin() {
        mHandler.sendEmptyMessage(MSG_HIDE_ORIGIN)
    }

    private fun showOrigin() {
        mHandler.sendEmptyMessage(MSG_SHOW_ORIGIN)
    }

    /**
     * The listener lambda receives total then curPos and forwards them with the path, so each
     * progress event can be matched to its URL.
     */
    private fun loadOriginImage(path: String){
        mBrowsePresenter?.loadOriginImage(path, OnProgressUpdateListener<Task> { total, curPos -> handleLoadProgress(path, curPos, total) })
    }

    private fun handleLoadProgress(path :String?, curPos: Int, total: Long)
    {
        CommonLogger.i(TAG, "onProgress onProgressUpdate total=$total, curPos=$curPos")
        // For example, curPos 512 of total 2048 gives 25, shown as "25 %"; a value of 100 or more
        // is reported as complete instead.
        val pct = (curPos * 1.0f / total * 100).toInt()
        val message = mHandler.obtainMessage()
        val values = Bundle()
        if (pct >= 100) {
            values.putString("load_url", path)
            message.what = MSG_LOAD_COMPLETE
        } else {
            values.putString("load_url", path)
            values.putInt("load_progress", pct)

            message.what = MSG_UPDATE_PROGRESS
        }
        message.obj = values
        mHandler.sendMessage(message)
    }

    /**
     * Log tag made of the "IMLogic#" prefix and the runtime class's simple name, for example
     * "IMLogic#BrowseActivity".
     */
    val TAG = "IMLogic#" + javaClass.simpleName
}

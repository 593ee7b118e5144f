/*
 * Keeps one shared configuration for an image-browsing screen: the items to show, the start index,
 * zoom levels, close and button flags, icon resources, a load strategy and a weakly held action
 * listener. Callers chain the setters, each of which returns the same instance, and then call
 * start or startWhithAnimal, which check the activity and the list before launching
 * BrowseActivity. The getters return the stored values. All state lives in one lazily created
 * singleton, so settings stay in place for the next launch until reset runs. reset runs from init,
 * and again whenever a launch finds its activity finishing or destroyed.
 */
package com.lorvelix.bigbang.ui.manager

import android.app.Activity
import android.graphics.BitmapFactory
import android.os.Build
import android.text.TextUtils
import android.view.View

import androidx.core.app.ActivityOptionsCompat

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.ui.activity.BrowseActivity
import com.lorvelix.bigbang.ui.listener.IBrowseInfo
import com.lorvelix.bigbang.ui.listener.browseType
import com.lorvelix.bigbang.ui.listener.extraInfo
import com.lorvelix.bigbang.ui.listener.normalUrl
import com.lorvelix.bigbang.utils.CommonUtil
import com.lorvelix.log.CommonLogger

import java.lang.ref.WeakReference

/**
 * 多张图片浏览管理器
 * */
class BrowseManager {

    /**
     * 下载加载策略
     */
    enum class LoadStrategy {
        /**
         * Only Default lets isShowOriginButton return true; NetworkAuto and AlwaysThumb return
         * false explicitly, and AlwaysOrigin reaches its final false.
         */
        AlwaysOrigin,
        AlwaysThumb,
        NetworkAuto,
        Default
    }

    private val TAG = javaClass.simpleName

    /**
     * 双击事件控制
     */
    private val MIN_DOUBLE_CLICK_TIME = 1500
    /**
     * Time of the last successful launch, used to ignore repeated taps; at 0 the first call
     * passes, because the current time minus 0 is far above 1500.
     */
    private var mLastClickTime: Long = 0

    /**
     * 需要进行展示的数据集合
     */
    private var mBrowseList: ArrayList<IBrowseInfo>? = null

    /**
     * 图片在集合中所处位置
     */
    private var mIndex: Int = 0

    /**
     * 所链接至的会话类型
     */
    var mSessionType: Int? = null

    /**
     * 三个等级的缩放比例
     */
    private var mMinScale: Float = 1.0.toFloat()
    private var mMediumScale: Float = 3.0.toFloat()
    private var mMaxScale: Float = 5.0.toFloat()

    /**
     * 过渡动画时长
     */
    private var mZoomTransitionDuration: Int = 200

    /**
     * These initial values are overwritten at once, because init calls reset, which sets drag
     * close, click close and long press to true.
     */
    private var mEnableDragClose: Boolean = false
    private var mEnableClickClose: Boolean = false
    private var mEnableLongPress: Boolean = false
    private var mShowDownButton: Boolean = false
    private var mShowCloseButton: Boolean = false
    private var mShowIndicator: Boolean = false
    private var mShowErrorToast: Boolean = false
    private var mLoadStrategy: LoadStrategy = LoadStrategy.Default

    /**
     * icon
     */
    private var mCloseIconResId: Int = 0
    private var mDownIconResId: Int = 0
    private var mErrorPlaceHolder: Int = 0
    /**
     * Held weakly so the singleton does not keep the listener alive; once the listener is
     * collected, actionListener yields null.
     */
    private var mActionListener: WeakReference<IActionListener>? = null

    init {
        reset()
    }

    companion object {

        /**
         * The lazy delegate builds the instance once under a lock; the JvmName and getInstance
         * give Java callers a getter named instance and a static accessor.
         */
        @get:JvmName("instance")
        val instance: BrowseManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { BrowseManager() }
        @JvmStatic fun getInstance() = instance
    }


    fun getTAG(): String {
        return TAG
    }

    fun getBrowseList(): ArrayList<IBrowseInfo>? {
        return mBrowseList
    }

    fun setBrowseList(imageInfoList: ArrayList<IBrowseInfo>): BrowseManager {

        mBrowseList = imageInfoList
        return this
    }

    fun setSessionType(type: Int?): BrowseManager {
        mSessionType = type
        return this
    }

    fun getIndex(): Int {
        return mIndex
    }

    fun setIndex(index: Int): BrowseManager {

        mIndex = index
        return this
    }

    fun setEnableLongPress(enableLongPress: Boolean): BrowseManager {

        mEnableLongPress = enableLongPress
        return this
    }

    fun isEnableLongPress(): Boolean {

        return mEnableLongPress
    }

    fun isShowDownButton(): Boolean {

        return mShowDownButton
    }

    fun setShowDownButton(showDownButton: Boolean): BrowseManager {

        mShowDownButton = showDownButton
        return this
    }

    fun isShowCloseButton(): Boolean {

        return mShowCloseButton
    }

    fun setShowCloseButton(showCloseButton: Boolean): BrowseManager {

        mShowCloseButton = showCloseButton
        return this
    }

    /**
     * Reads the item at index, so an index outside the list throws. Only items of type 1 or 2
     * qualify, where 2 is the type checkRealGif gives GIF files. Such an item needs non-null
     * extraInfo, since null throws, plus a non-empty extraInfo and a normalUrl that
     * CommonUtil.isNetUrl accepts. Example: type 1, two extras and a network URL give true under
     * Default but false under AlwaysOrigin.
     */
    fun isShowOriginButton(index: Int): Boolean {

        val iImageInfo = if (null != getBrowseList()) getBrowseList()!![index] else null
        if (null != iImageInfo && (iImageInfo.browseType == 1 || iImageInfo.browseType == 2)) {
            val ext = if (null != iImageInfo.extraInfo) iImageInfo.extraInfo!!.size else null
            if (ext == null) {
                throw NullPointerException()
            }
            if (ext > 0 && CommonUtil.isNetUrl(iImageInfo.normalUrl)) {
                if (mLoadStrategy == LoadStrategy.Default) return true
                if (mLoadStrategy == LoadStrategy.NetworkAuto || mLoadStrategy == LoadStrategy.AlwaysThumb) return false
            }
        }
        return false
    }


    @Deprecated("")
    fun setScaleLevel(min: Int, medium: Int, max: Int): BrowseManager {
        // Requires 0 < min < medium < max: (1, 3, 5) is stored as 1f, 3f and 5f, while (1, 3, 3)
        // or (0, 2, 4) throws and leaves the current levels unchanged.
        if (max <= medium || medium <= min || min <= 0) {
            throw IllegalArgumentException("max must greater to medium, medium must greater to min!")
        }
        mMinScale = min.toFloat()
        mMediumScale = medium.toFloat()
        mMaxScale = max.toFloat()
        return this
    }

    val minScale: Float get() {

        return mMinScale
    }

    val mediumScale: Float get() {
        return mMediumScale
    }

    val maxScale: Float get() {
        return mMaxScale
    }

    val zoomTransitionDuration: Int get() {

        return mZoomTransitionDuration
    }

    fun setZoomTransitionDuration(zoomTransitionDuration: Int): BrowseManager {

        // Zero is accepted; only a negative duration throws.
        if (zoomTransitionDuration < 0) throw IllegalArgumentException("zoomTransitionDuration must greater 0")
        mZoomTransitionDuration = zoomTransitionDuration
        return this
    }

    fun getLoadStrategy(): LoadStrategy {
        return mLoadStrategy
    }

    fun setLoadStrategy(loadStrategy: LoadStrategy): BrowseManager {
        mLoadStrategy = loadStrategy
        return this
    }

    fun isEnableDragClose(): Boolean {

        return mEnableDragClose
    }

    fun setEnableDragClose(enableDragClose: Boolean): BrowseManager {

        mEnableDragClose = enableDragClose
        return this
    }

    fun isEnableClickClose(): Boolean {
        return mEnableClickClose
    }


    fun setEnableClickClose(enableClickClose: Boolean): BrowseManager {

        mEnableClickClose = enableClickClose
        return this
    }


    fun isShowErrorToast(): Boolean {
        return mShowErrorToast
    }

    fun setShowErrorToast(showErrorToast: Boolean): BrowseManager {
        mShowErrorToast = showErrorToast
        return this
    }

    fun getCloseIconResId(): Int {
        return mCloseIconResId
    }

    fun setCloseIconResId(closeIconResId: Int): BrowseManager {
        mCloseIconResId = closeIconResId
        return this
    }

    fun getDownIconResId(): Int {
        return mDownIconResId
    }

    fun setDownIconResId(downIconResId: Int): BrowseManager {
        mDownIconResId = downIconResId
        return this
    }

    fun isShowIndicator(): Boolean {
        return mShowIndicator
    }

    fun setShowIndicator(showIndicator: Boolean): BrowseManager {
        mShowIndicator = showIndicator
        return this
    }

    val errorPlaceHolder: Int get() {
        return mErrorPlaceHolder
    }

    fun setErrorPlaceHolder(errorPlaceHolderResId: Int): BrowseManager {
        mErrorPlaceHolder = errorPlaceHolderResId
        return this
    }

    fun setActionListener(listener: IActionListener): BrowseManager {

        this.mActionListener = WeakReference(listener)
        return this
    }

    val actionListener: IActionListener? get() {

        // Returns null both when no listener was ever set and when the weakly held one has been
        // collected.
        return if (null != mActionListener) mActionListener!!.get() else null
    }

    /**
     * Clears the list and index and restores the default flags, scales, icons and strategy.
     * mSessionType, mZoomTransitionDuration and the action listener are left untouched.
     */
    fun reset() {
        mBrowseList = null
        mIndex = 0
        mMinScale = 1.toFloat()
        mMediumScale = 3.toFloat()
        mMaxScale = 5.toFloat()
        mShowDownButton = false
        mShowCloseButton = false
        mEnableDragClose = true
        mEnableClickClose = true
        mEnableLongPress = true
        mShowIndicator = false
        mShowErrorToast = false
        /**
         * icon
         */
        mCloseIconResId = R.mipmap.ic_close
        mDownIconResId = R.mipmap.ic_arrow_down
        mErrorPlaceHolder = R.mipmap.ic_fail

        mLoadStrategy = LoadStrategy.Default

        // Clearing the timestamp lets the next start proceed immediately.
        mLastClickTime = 0
    }

    @JvmOverloads
    fun start(context: Activity, typeOperationLongPress: Int? = null) {
        // Debounce: after a launch at t=10000 ms, a call at 11200 (1200 ≤ 1500) is logged and
        // dropped, while a call at 11600 goes on. The timestamp is updated only after validation
        // passes.
        if (System.currentTimeMillis() - mLastClickTime <= MIN_DOUBLE_CLICK_TIME) {
            CommonLogger.e(TAG, "click too fast")
            return
        }
        // isDestroyed exists only from API 17, so older devices check only isFinishing. Either way
        // the pending configuration is discarded instead of launching.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (context.isFinishing || context.isDestroyed) {
                reset()
                return
            }
        } else {
            if (context.isFinishing) {
                reset()
                return
            }
        }
        // A null or empty list throws. The index must be below the size; a negative index is not
        // checked here.
        if (null == mBrowseList || (null == mBrowseList) || mBrowseList!!.size == 0) {
            throw IllegalArgumentException("Do you forget to call 'setIBrowseInfoList(List<IBrowseInfo> mBrowseList)' ?")
        } else {
            if (mIndex >= mBrowseList!!.size) {
                throw IllegalArgumentException("mIndex out of range!")
            }
            // Item types are corrected to GIF before BrowseActivity starts.
            checkRealGif()
            mLastClickTime = System.currentTimeMillis()
            // typeOperationLongPress is passed through unchanged; @JvmOverloads also gives Java
            // callers an overload without it, which passes null.
            BrowseActivity.activityStart(context, typeOperationLongPress)
        }
    }

    /**
     * add animal
     */
    fun startWhithAnimal(context: Activity, view: View) {

        // Runs the same debounce, activity-state and list checks as start, then launches with a
        // shared-element scene transition.
        if (System.currentTimeMillis() - mLastClickTime <= MIN_DOUBLE_CLICK_TIME) {
            CommonLogger.e(TAG, "click too fast")
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (context.isFinishing || context.isDestroyed) {
                reset()
                return
            }
        } else {
            if (context.isFinishing) {
                reset()
                return
            }
        }
        if (null == mBrowseList || (null == mBrowseList) || mBrowseList!!.size == 0) {
            throw IllegalArgumentException("Do you forget to call 'setIBrowseInfoList(List<IBrowseInfo> mBrowseList)' ?")
        } else {
            if (mIndex >= mBrowseList!!.size) {
                throw IllegalArgumentException("mIndex out of range!")
            }
            checkRealGif()
            mLastClickTime = System.currentTimeMillis()

            // The view is paired with the transition name "ABC". The target screen needs a view
            // with the same name for the shared-element animation to link them.
            val optionsComapt = ActivityOptionsCompat.makeSceneTransitionAnimation(context, view, "ABC");
            BrowseActivity.activityStart(context, optionsComapt)
        }
    }


    /**
     * Decodes only the bounds, so just the file header is read and no pixels are allocated.
     * normalUrl is treated as a local file path. outMimeType is cleared for each item so an
     * earlier result cannot carry over. An unreadable file leaves it null, so that item keeps type
     * 1.
     */
    private fun checkRealGif() {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        if (null != mBrowseList) {
            for (info in mBrowseList!!) {
                if (info.browseType != 1)
                    continue
                options.outMimeType = null
                BitmapFactory.decodeFile(info.normalUrl, options)
                if (TextUtils.equals(options.outMimeType, "image/gif")) {
                    info.browseType = 2
                }
            }
        }
    }
}

/*
 * Feeds a ViewPager with one full-screen page per IBrowseInfo item, inflating an image, GIF or
 * video layout according to browseType. Image and GIF pages fetch their file through loadFile,
 * which uses the Glide disk cache or a download, and then apply zoom limits that come from
 * BrowseManager and from the item's display size. Image and GIF views are kept in maps keyed by
 * normalUrl, so loadOrigin, destroyItem and closePage can reach them later. Video pages share one
 * ExoPlayHelper, so starting playback on one page moves the player onto that page's PlayerView.
 * Taps and long presses on any page go to mPressListener.
 */
package com.lorvelix.bigbang.ui.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.viewpager.widget.PagerAdapter
import com.baidu.mapapi.NetworkUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.solroro.com.exo.IStateListener
import com.lorvelix.base.GlideApp
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.im.media.OssMediaHelper
import com.lorvelix.bigbang.im.model.DisplayInfo
import com.lorvelix.bigbang.third.exo.ExoPlayHelper
import com.lorvelix.bigbang.third.image.gif.PhotoView
import com.lorvelix.bigbang.third.image.helper.FingerDragHelper
import com.lorvelix.bigbang.third.image.helper.ImageUtil
import com.lorvelix.bigbang.third.image.view.ImageSource
import com.lorvelix.bigbang.third.image.view.SubsamplingScaleImageViewDragClose
import com.lorvelix.bigbang.ui.activity.BrowseActivity
import com.lorvelix.bigbang.ui.listener.IBrowseInfo
import com.lorvelix.bigbang.ui.listener.browseType
import com.lorvelix.bigbang.ui.listener.extraInfo
import com.lorvelix.bigbang.ui.listener.normalUrl
import com.lorvelix.bigbang.ui.listener.iml.SimpleImageEventListener2
import com.lorvelix.bigbang.ui.manager.BrowseManager
import com.lorvelix.bigbang.utils.CommonUtil
import com.lorvelix.bigbang.utils.ToastUtils
import com.lorvelix.utils.SystemTool
import com.google.android.exoplayer2.ui.PlayerView
import com.growingio.android.sdk.autoburry.VdsAgent
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import kotlin.math.abs

/**
 * The activity is used as the Glide and inflation context, and is finished when a video cover is
 * tapped.
 */
class BrowseAdapter(val mActivity: Activity, private val mBrowseList: ArrayList<IBrowseInfo>) : PagerAdapter() {
    val TAG: String = "IMLogic#"+this::class.java.simpleName
    /**
     * Keyed by normalUrl and filled by initImageItem. If two items share a URL, the page built
     * later replaces the earlier entry, so loadOrigin and destroyItem act on the newer view.
     */
    private val mImageMap: HashMap<String, SubsamplingScaleImageViewDragClose> = HashMap() //缓存原图imageview
    /**
     * Keyed by normalUrl like mImageMap, but filled by initGifItem. destroyItem and closePage use
     * it to drop the GIF bitmaps.
     */
    private val mGifMap: HashMap<String, PhotoView> =  HashMap() //缓存gif图imageview
    /**
     * Only the page at this index starts playing on its own when it is built. initVideoItem then
     * sets the index to -1, so pages rebuilt later do not auto-play again.
     */
    var mInitIndex: Int = 0
    var mPressListener: OnItemPressListener? = null
    /**
     * Created lazily by getVideoPlayer and shared by every video page, so at most one video plays
     * at a time.
     */
    private var mVideoPlayer: ExoPlayHelper? = null

    /**
     * Bound to the main looper so that Glide callbacks can post their view updates back to the UI
     * thread.
     */
    internal val mHandler: Handler

    val mScreenWidth: Int
    val mScreenHeight: Int

    init {
        // The screen size is read once here. Every later display-size calculation in this adapter
        // uses these values and not the current window size.
        mHandler = Handler(Looper.getMainLooper())
        mScreenWidth = SystemTool.getScreenWidth()
        mScreenHeight = SystemTool.getScreenHeight()
    }


    /**
     * Final teardown for all cached pages: image views are recycled, GIF views lose their bitmap,
     * and both maps are emptied before the shared player is stopped and released. Any Throwable is
     * printed and swallowed, so a failure partway through leaves the rest of the teardown undone.
     */
    fun closePage(){
        try{
            if(mImageMap.size>0){
                for (iv in mImageMap){
                    iv.value.destroyDrawingCache()
                    iv.value.recycle()
                }
                mImageMap.clear()
            }
            if(mGifMap.size > 0){
                for (iv in mGifMap){
                    iv.value.destroyDrawingCache()
                    iv.value.setImageBitmap(null)
                }
                mGifMap.clear()
            }
            stopVideoPlay()
        }catch (t: Throwable){
            t.printStackTrace()
        }

    }

    /**
     * Returns the same helper on every call once it is set, so several pages never hold separate
     * players.
     */
    private fun getVideoPlayer(): ExoPlayHelper{
        if(null == mVideoPlayer){
            mVideoPlayer = ExoPlayHelper.getInstance()
        }
        return mVideoPlayer!!
    }

    ///////////////////////////////////////////////////////////////////////////
    // adapter override
    ///////////////////////////////////////////////////////////////////////////

    override fun getCount(): Int {
        return mBrowseList.size
    }

    override fun isViewFromObject(view: View, any: Any): Boolean {
        // instantiateItem returns the page view itself as the key object, so the match here is an
        // identity check.
        return view === any
    }

    /**
     * Throws IndexOutOfBoundsException if position is outside mBrowseList.
     */
    fun getType(position: Int): Int {
        val browseItem = mBrowseList[position]
        return browseItem.browseType
    }


    /**
     * POSITION_NONE makes every notifyDataSetChanged destroy and re-create all live pages.
     * loadOrigin depends on this to rebuild a page that has no cached view.
     */
    override fun getItemPosition(obj: Any): Int {
        return PagerAdapter.POSITION_NONE
    }

    /**
     * Swaps the current image for one built from the cached file of normalUrl. The display-size
     * URL chosen by getLoadUrl is used as a second, pre-decoded bitmap source when its cache file
     * exists. If the URL has no registered view, all pages are rebuilt instead. If the URL's cache
     * file is missing, nothing happens.
     */
    fun loadOrigin(browseItem: IBrowseInfo) { //加载原图

        if(mImageMap[browseItem.normalUrl] != null) {
            val imageView =  mImageMap[browseItem.normalUrl]
            val thumbFile = ImageUtil.getGlideCacheFile(mActivity, browseItem.normalUrl)
            if (null != thumbFile && thumbFile.exists()) { //缩略图缓存存在
                imageView?.visibility = View.VISIBLE
                // With extraInfo present, both width and height must be non-null or the !! throws.
                // Without extraInfo, the full screen size becomes the display size.
                val displayInfo: DisplayInfo? = if (browseItem.extraInfo != null) {
                    SimpleIMManager.getInst().displayInfoHandler.getDisplayInfoBySource(browseItem.extraInfo?.width!!, browseItem.extraInfo?.height!!, mScreenWidth, mScreenHeight)
                } else DisplayInfo(mScreenWidth, mScreenHeight)
                val desireUrl = if(displayInfo != null) getLoadUrl(browseItem.normalUrl, displayInfo.mWidth!!, displayInfo.mHeight!!) else browseItem.normalUrl
                val desireThumbFile = ImageUtil.getGlideCacheFile(mActivity, desireUrl)
                var source: ImageSource? = null
                if(null != desireThumbFile && desireThumbFile.exists()){
                    val path = desireThumbFile.absolutePath
                    // The bitmap is decoded and rotated by the degree read from the file, and its
                    // reported dimensions come from the same path.
                    source = ImageSource.bitmap(ImageUtil.getImageBitmap(path,
                            ImageUtil.getBitmapDegree(path)))
                    val w = ImageUtil.getWidthHeight(path)[0]
                    val h = ImageUtil.getWidthHeight(path)[1]
                    // BMP is detected from the file at normalUrl, not from the desired-size file.
                    // Tiling is then turned off for this source.
                    if (ImageUtil.isBmpImageWithMime(thumbFile.absolutePath)) {
                        source.tilingDisabled()
                    }
                    source.dimensions(w, h)
                }
                val path = thumbFile.absolutePath
                val image = ImageSource.uri(path)
                val w = ImageUtil.getWidthHeight(path)[0]
                val h = ImageUtil.getWidthHeight(path)[1]
                if (ImageUtil.isBmpImageWithMime(thumbFile.absolutePath)) {
                    image.tilingDisabled()
                }
                image.dimensions(w, h)
                // isOrigin is true here, so setImageSpec applies the rate 1 and the zoom limits
                // are not multiplied.
                setImageSpec(path, true, imageView!!, displayInfo)
                imageView.orientation = -1
                imageView.setImage(image, source)
            }

        }else{
            // Because getItemPosition returns POSITION_NONE, this re-instantiates every page, and
            // initImageItem registers the view for this URL again.
            notifyDataSetChanged()
        }

    }

    private fun onItemClick(position: Int){
        mPressListener?.onClick(position)
    }

    private fun onItemLongPress(position: Int){
        mPressListener?.onLongPress(position)
    }

    private fun onImageItemClick(position: Int){
        onItemClick(position)
    }

    private fun onImageItemLongClick(position: Int){
        onItemLongPress(position)
    }

    private fun onGifItemClick(position: Int){
        onItemClick(position)
    }

    private fun onGifItemLongClick(position: Int){
        onItemLongPress(position)
    }

    private fun onVideoItemClick(position: Int){
        onItemClick(position)
    }

    private fun onVideoItemLongClick(position: Int){
        onItemLongPress(position)
    }

    /**
     * Does nothing unless BrowseManager enables drag-to-close. While dragging, alpha falls as the
     * page moves away vertically. For example, a 500 px drag on a 2000 px screen gives 1 -
     * 500/2000 = 0.75, which is applied to the activity background and to the view's X and Y
     * scale.
     */
    private fun setDragClose(fingerDragHelper: FingerDragHelper, dragView: View){
        if(BrowseManager.getInstance().isEnableDragClose()){
            fingerDragHelper.setOnAlphaChangeListener(object : FingerDragHelper.onAlphaChangedListener{
                override fun onTranslationYChanged(event: MotionEvent, translationY: Float) {
                    val alpha = 1 - abs(translationY) / (SystemTool.getScreenHeight(mActivity.applicationContext))
                    if(mActivity is BrowseActivity){
                        (mActivity as BrowseActivity).setAlpha(alpha)
                    }
                    // Scaling is skipped for a view that is hidden, such as a GIF view that failed
                    // to load.
                    if(dragView.visibility == View.VISIBLE){
                        dragView.run {
                            scaleY = alpha
                            scaleX = alpha
                        }
                    }
                }
            })
        }
    }

    /**
     * Network URLs take their cover from OssMediaHelper. Any other value is treated as a local
     * video whose cover image path OssMediaHelper derives.
     */
    private fun loadCover(coverView: ImageView, videoUrl: String, width: Int, height: Int){
        if(CommonUtil.isNetUrl(videoUrl)){
            OssMediaHelper.loadVideoCover(mActivity, videoUrl, 1000, width, height, coverView)
        }else{
            GlideApp.with(mActivity).load(OssMediaHelper.getCoverImageLocal(videoUrl)).into(coverView)
        }
    }

    /**
     * Sets up the cover, play button, controller toggling and press callbacks for one video page.
     * Playback starts only from the play button or when this is the initial page.
     */
    private fun initVideoItem(contentView: View, position: Int) {
        val browseInfo = mBrowseList[position]
        val extraInfo = browseInfo.extraInfo
        var w: Int? = extraInfo?.width
        var h: Int? = extraInfo?.height
        if(null != extraInfo){
            // A non-null result from the display-info handler replaces the raw extraInfo size. A
            // null result keeps the raw size.
            val sourceDisplayInfo = SimpleIMManager.getInst().displayInfoHandler.getVideoDisplayInfo(extraInfo.width, extraInfo.height, mScreenWidth, mScreenHeight)
            sourceDisplayInfo?.run {
                w = this.mWidth
                h = this.mHeight
            }
        }
        // These fallbacks fill in any dimension still null. For example, with no extraInfo on a
        // 1080 x 2340 screen, the cover is requested at 1080 x 780.
        if (w == null) {
            w = mScreenWidth
        }
        if (h == null) {
            h = mScreenHeight / 3
        }
        contentView.findViewById<ImageView>(R.id.iv_cover)?.visibility = View.VISIBLE
        loadCover(contentView.findViewById(R.id.iv_cover), browseInfo.normalUrl, w!!, h!!)
        contentView.findViewById<ImageView>(R.id.iv_play)?.visibility = View.VISIBLE
        contentView.findViewById<ImageView>(R.id.iv_play)?.tag = position
        // Any video that is already active is stopped first, and then the shared player is moved
        // to this page's PlayerView.
        contentView.findViewById<ImageView>(R.id.iv_play)?.setOnClickListener { view ->
            if(view.tag is Int){
                mVideoPlayer?.run{
                    if(this.isActive){
                        this.stop()
                    }
                }
                playVideo(OssMediaHelper.getPlayUrl(browseInfo.normalUrl), contentView)
            }
        }

        contentView.setOnLongClickListener {
            onVideoItemLongClick(position)
            true
        }
        contentView.findViewById<ImageView>(R.id.iv_cover)?.setOnLongClickListener {
            onVideoItemLongClick(position)
            true
        }
        // A tap on the cover closes the whole browser, whatever the API level.
        contentView.findViewById<ImageView>(R.id.iv_cover)?.setOnClickListener { view ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mActivity.finish()
            } else {
                mActivity.finish()
            }
        }

        // Besides reporting the click, the tap flips the controller bar through a reflective call.
        // getDeclaredMethod searches only the class PlayerView itself and throws if the method is
        // not declared there.
        contentView.findViewById<PlayerView>(R.id.video_view)?.videoSurfaceView?.setOnClickListener {
            onVideoItemClick(position)
            val mPlayer = contentView.findViewById<PlayerView>(R.id.video_view) ?: return@setOnClickListener
            // 通过反射切换控制栏显示状态
            val toggleControllerVisibility = mPlayer.javaClass.getDeclaredMethod("toggleControllerVisibility")
            toggleControllerVisibility?.isAccessible =true
            toggleControllerVisibility?.invoke(contentView.findViewById<PlayerView>(R.id.video_view))
        }
        contentView.findViewById<PlayerView>(R.id.video_view)?.videoSurfaceView?.setOnLongClickListener{
            onVideoItemLongClick(position)
            true
        }

        // This auto-play runs once, for the page that was shown first.
        if (position == mInitIndex) {
            playVideo(OssMediaHelper.getPlayUrl(browseInfo.normalUrl), contentView)
            mInitIndex = -1
        }

    }


    /**
     * Reattaches the shared player to this page's PlayerView and keeps the controller from hiding
     * on a timer. The state callbacks then switch the cover, play button and spinner. The layout
     * must contain progress_view and video_view, because those lookups have no null check.
     */
    private fun playVideo(url: String, contentView: View){
        getVideoPlayer().setPlayerView(contentView.findViewById<PlayerView>(R.id.video_view))
        contentView.findViewById<PlayerView>(R.id.video_view).setControllerShowTimeoutMs(Integer.MAX_VALUE)
        getVideoPlayer().play(url, object: IStateListener{
            override fun onPause() {
            }

            // Playback is under way, so the cover, the play button and the spinner are all hidden.
            override fun onStart() {
                contentView.findViewById<ImageView>(R.id.iv_cover)?.visibility = View.GONE
                contentView.findViewById<ImageView>(R.id.iv_play)?.visibility = View.GONE
                contentView.findViewById<ProgressBar>(R.id.progress_view).visibility = View.GONE
                contentView.findViewById<PlayerView>(R.id.video_view).showController()
                contentView.findViewById<PlayerView>(R.id.video_view).useController = true
            }

            // While buffering, the cover stays visible and the spinner shows, so a frozen frame is
            // never shown bare.
            override fun onBuffering() {
                contentView.findViewById<ImageView>(R.id.iv_cover)?.visibility = View.VISIBLE
                contentView.findViewById<ImageView>(R.id.iv_play)?.visibility = View.GONE
                contentView.findViewById<ProgressBar>(R.id.progress_view).visibility = View.VISIBLE
                contentView.findViewById<PlayerView>(R.id.video_view).showController()
                contentView.findViewById<PlayerView>(R.id.video_view).useController = true
            }

            // Only the play button comes back here, so a second playback can start from the last
            // frame.
            override fun onEnd() {
                contentView.findViewById<ImageView>(R.id.iv_play)?.visibility = View.VISIBLE
            }

            // In the idle state, the page looks as it did before playback and the controller is
            // turned off.
            override fun onIdle() {
                contentView.findViewById<ImageView>(R.id.iv_cover)?.visibility = View.VISIBLE
                contentView.findViewById<ImageView>(R.id.iv_play)?.visibility = View.VISIBLE
                contentView.findViewById<PlayerView>(R.id.video_view).useController = false
            }

        })
    }

    /**
     * The helper reference is kept after release, so getVideoPlayer hands the same instance back
     * later.
     */
    fun stopVideoPlay(){
        mVideoPlayer?.stop()
        mVideoPlayer?.release()
    }

    @SuppressLint("CheckResult")
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The returned view also serves as the page's key object for isViewFromObject and
        // destroyItem.
        val contentView = getItemViewByType(getType(position), position)
        container.addView(contentView)
        return contentView
    }

    /***
     * 根据type获取页面
     */
    private fun getItemViewByType(type: Int, position: Int): View {
        // Only types 1, 2 and 3 produce a page. For any other value, view stays null and the final
        // !! throws NullPointerException.
        var view: View? = null
        when (type) {
            1 -> {
                view = View.inflate(mActivity, R.layout.layout_browse_image_item_view, null)
                initImageItem(view!!, position)
            }
            2 -> {
                view = View.inflate(mActivity, R.layout.layout_browse_gif_item_view, null)
                initGifItem(view!!, position)
            }
            3 ->{
                view = View.inflate(mActivity, R.layout.layout_browse_video_item_view, null)
                initVideoItem(view!!, position)
            }

        }
        return view!!
    }

    /**
     * Runs the same per-type setup on a view that is already inflated, without inflating a new
     * layout.
     */
    private fun initViewByType(type: Int, contentView: View, position: Int){
        when (type) {
            1 -> {
                initImageItem(contentView, position)
            }
            2 -> {
                initGifItem(contentView, position)
            }
            3 ->{
                initVideoItem(contentView, position)
            }

        }
    }

    @SuppressLint("CheckResult")
    private fun initImageItem(contentView: View, position: Int) {
        val browseInfo = mBrowseList[position]
        contentView.findViewById<SubsamplingScaleImageViewDragClose>(R.id.photo_view)?.setMinimumScaleType(SubsamplingScaleImageViewDragClose.SCALE_TYPE_CENTER_INSIDE)
        contentView.findViewById<SubsamplingScaleImageViewDragClose>(R.id.photo_view)?.setDoubleTapZoomStyle(SubsamplingScaleImageViewDragClose.ZOOM_FOCUS_CENTER)
        contentView.findViewById<SubsamplingScaleImageViewDragClose>(R.id.photo_view)?.setDoubleTapZoomDuration(BrowseManager.getInstance().zoomTransitionDuration)
        contentView.findViewById<SubsamplingScaleImageViewDragClose>(R.id.photo_view)?.setMinScale(BrowseManager.getInstance().minScale)
        contentView.findViewById<SubsamplingScaleImageViewDragClose>(R.id.photo_view)?.setMaxScale(BrowseManager.getInstance().maxScale)
        contentView.findViewById<SubsamplingScaleImageViewDragClose>(R.id.photo_view)?.setDoubleTapZoomScale(BrowseManager.getInstance().mediumScale)
        contentView.findViewById<SubsamplingScaleImageViewDragClose>(R.id.photo_view)?.setOnClickListener { onImageItemClick(position) }
        contentView.findViewById<SubsamplingScaleImageViewDragClose>(R.id.photo_view)?.setOnLongClickListener {
            onImageItemLongClick(position)
            true
        }

        setDragClose(contentView.findViewById(R.id.fingerDragHelper), contentView.findViewById(R.id.photo_view) as SubsamplingScaleImageViewDragClose)

        //记录缓存
        val url = browseInfo.normalUrl
        // Remove-then-put leaves exactly one entry for this URL, pointing at the view just
        // inflated.
        mImageMap.remove(url)
        mImageMap[url] = contentView.findViewById(R.id.photo_view)

        var displayInfo: DisplayInfo? = null
        // displayInfo stays null without extraInfo. In that case setImageSpec classifies the image
        // from the file on disk instead.
        browseInfo.extraInfo?.run {
            displayInfo = SimpleIMManager.getInst().displayInfoHandler.getDisplayInfoBySource(this.width, this.height, mScreenWidth, mScreenHeight)
        }

        //缩略图
        val thumbFile = ImageUtil.getGlideCacheFile(mActivity, browseInfo.normalUrl)
        // Only a null result sends the item to the download path. The file's existence is not
        // checked at this point.
        if (null != thumbFile ) { //缩略图缓存存在
            loadImageSpec(thumbFile.absolutePath, true,contentView.findViewById(R.id.photo_view), contentView.findViewById(R.id.progress_view),displayInfo)
        } else {
            //加载网络图片
            val originUrl = browseInfo.normalUrl
            // A null extraInfo counts as size 0 here, so such items load with isOrigin false and
            // get the rate 4 multiplier in setImageSpec.
            if (TextUtils.equals(browseInfo.normalUrl, originUrl) && (browseInfo.extraInfo?.size ?: 0) > 0) {
                 loadImage(contentView, true, originUrl, displayInfo)
            } else {
                loadImage(contentView, false, originUrl, displayInfo)
            }
        }
    }


    /**
     * Shows the spinner, then fetches the file through loadFile. Both outcomes are posted to
     * mHandler, so the view work runs on the main looper whether the callback comes from Glide or
     * from the synchronous cache hit in loadFile.
     */
    private fun loadImage(contentView: View, isOrigin: Boolean, loadUrl: String, displayInfo: DisplayInfo?) {
        val progressBar = contentView.findViewById<ProgressBar>(R.id.progress_view)
        progressBar.visibility = View.VISIBLE
        loadFile(loadUrl, object : com.bumptech.glide.request.RequestListener<File>{
            override fun onResourceReady(resource: File, model: Any?, target: Target<File>?, dataSource: DataSource?,
                                         isFirstResource: Boolean): Boolean {
                mHandler.post{
                    contentView.findViewById<ProgressBar>(R.id.progress_view).visibility = View.GONE
                    loadImageSpec(resource.absolutePath, isOrigin, contentView.findViewById<SubsamplingScaleImageViewDragClose>(R.id.photo_view), contentView.findViewById(R.id.progress_view) ,displayInfo)
                }

                // Returning true tells Glide that the listener has handled the result, since no
                // target is used to display it.
                return true
            }

            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<File>?, isFirstResource: Boolean): Boolean {
                mHandler.post{
                    contentView.findViewById<ProgressBar>(R.id.progress_view).visibility = View.GONE
                    loadImageFailed(contentView.findViewById<SubsamplingScaleImageViewDragClose>(R.id.photo_view), e?.localizedMessage)
                }
                return true
            }

        })

    }

    /**
     * Applies the BrowseManager zoom limits with FIT_CENTER, registers the view in mGifMap and
     * then fetches the file through loadGif.
     */
    private fun initGifItem(contentView: View, position: Int) {
        val browseInfo = mBrowseList[position]
        contentView.findViewById<PhotoView>(R.id.gif_view)?.setZoomTransitionDuration(BrowseManager.getInstance().zoomTransitionDuration)
        contentView.findViewById<PhotoView>(R.id.gif_view)?.setMinimumScale(BrowseManager.getInstance().minScale)
        contentView.findViewById<PhotoView>(R.id.gif_view)?.setMaximumScale(BrowseManager.getInstance().maxScale)
        contentView.findViewById<PhotoView>(R.id.gif_view)?.setScaleType(ImageView.ScaleType.FIT_CENTER)
        contentView.findViewById<PhotoView>(R.id.gif_view)?.setOnClickListener { onGifItemClick(position) }
        contentView.findViewById<PhotoView>(R.id.gif_view)?.setOnLongClickListener {
            onGifItemLongClick(position)
            true
        }
        setDragClose(contentView.findViewById(R.id.fingerDragHelper), contentView.findViewById(R.id.gif_view) as PhotoView)

        val url = browseInfo.normalUrl
        mGifMap.remove(url)
        mGifMap[url] = contentView.findViewById(R.id.gif_view)
        loadGif(contentView, url)

    }

    /**
     * For example, under NetworkAuto on Wi-Fi the source URL is returned, and on any other network
     * the thumbnail URL is returned. Default and AlwaysThumb both return the thumbnail.
     */
    private fun getLoadUrl(srcUrl: String, desireWidth: Int, desireHeight: Int): String{
        //根据加载策略获取加载的具体url
        val thumbUrl = OssMediaHelper.getThumbnailUrl(srcUrl, desireWidth, desireHeight)
        return when(BrowseManager.getInstance().getLoadStrategy()){
            BrowseManager.LoadStrategy.NetworkAuto->{
                if(NetworkUtil.isWifiConnected(mActivity)) srcUrl else thumbUrl
            }
            BrowseManager.LoadStrategy.AlwaysThumb->{
                thumbUrl
            }
            BrowseManager.LoadStrategy.AlwaysOrigin->{
                srcUrl
            }
            BrowseManager.LoadStrategy.Default->{
                //总是加载缩略图
                thumbUrl
            }
        }
    }

    /**
     * The file is fetched first and then decoded as a GIF in loadGifImageSpec. That method hides
     * the spinner when the decode succeeds and hides the view when it fails.
     */
    private fun loadGif(contentView: View, loadUrl: String) {
        val progressBar = contentView.findViewById<ProgressBar>(R.id.progress_view)
        progressBar.visibility = View.VISIBLE
        loadFile(loadUrl, object : com.bumptech.glide.request.RequestListener<File>{

            override fun onResourceReady(resource: File, model: Any?, target: Target<File>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                mHandler.post {
                    loadGifImageSpec(resource.absolutePath, contentView.findViewById<PhotoView>(R.id.gif_view), progressBar)
                }

                return true
            }

            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<File>?, isFirstResource: Boolean): Boolean {
                mHandler.post {
                    progressBar.visibility = View.GONE
                    loadGifFailed(contentView.findViewById<ImageView>(R.id.gif_view), e?.localizedMessage)
                }
                return true

            }

        })

    }

    /**
     * On a cache hit the listener is called directly on the calling thread, with model 0 and a
     * null target and data source. Callers must not rely on those arguments. On a miss, Glide
     * downloads the URL into its disk cache and reports the file.
     */
    private fun loadFile(url: String, requestListener:com.bumptech.glide.request.RequestListener<File>){
        val gifCache = ImageUtil.getGlideCacheFile(mActivity, url)
        if(null != gifCache && gifCache.exists()){
            requestListener.onResourceReady(gifCache, 0, null, null, true)
        }else{
            Glide.with(mActivity).downloadOnly().load(url).addListener(requestListener).submit()
        }
    }


    /**
     * The view is removed before the bounds check, so a list that has shrunk still detaches the
     * page and only skips the cleanup. Map entries stay in place, so a later loadOrigin can still
     * find a view that has been recycled.
     */
    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
        if (mBrowseList.size <= position) {
            return
        }
        val browseInfo = mBrowseList[position]
        val url = browseInfo.normalUrl
        try {
            val photoView =  mImageMap[url]
            if (photoView != null) {
                photoView.resetScaleAndCenter()
                photoView.destroyDrawingCache()
                photoView.recycle()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            val photoView =  mGifMap[url]
            if (photoView != null) {
                photoView.destroyDrawingCache()
                photoView.setImageBitmap(null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try{
            // Glide's memory cache is cleared every time any page is destroyed.
            ImageUtil.clearMemory(mActivity)
        }catch (e: Exception){
            e.printStackTrace()
        }

    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        super.setPrimaryItem(container, position, `object`)
    }

    /**
     * Zooming is turned off so that the error placeholder cannot be scaled.
     */
    internal fun loadImageFailed(imageView: SubsamplingScaleImageViewDragClose, errMsg: String?) {
        imageView.setZoomEnabled(false)
        imageView.setImage(ImageSource.resource(BrowseManager.getInstance().errorPlaceHolder))
        showErrorToast(errMsg)
    }

    internal fun loadGifFailed(imageGif: ImageView, errMsg: String?) {
        imageGif.visibility = View.GONE
        showErrorToast(errMsg)
    }

    /**
     * The toast appears only when BrowseManager allows it and a message exists. A message longer
     * than 200 characters is cut to its first 199 characters.
     */
    private fun showErrorToast(errMsg: String?) {
        if (BrowseManager.getInstance().isShowErrorToast() && errMsg != null) {
            ToastUtils.show(if (errMsg.length > 200) errMsg.substring(0, 199) else errMsg)
        }
    }

    /***
     * 设置预览比例和大小
     * @param imagePath
     * @param imageView
     */
    private fun setImageSpec(imagePath: String, isOrigin: Boolean, imageView: SubsamplingScaleImageViewDragClose, displayInfo: DisplayInfo?) {
        // Non-origin images scale their limits by 4. For example, if BrowseManager gives a min of
        // 0.5 and a max of 3, a non-origin image in the last branch ends at 2 and 12, and an
        // origin image keeps 0.5 and 3.
        val rate = if (isOrigin) 1f else 4f
        // With displayInfo, the four cases are decided from its size. Without it, they are read
        // from the image file. The branches are checked in order (long, then wide, then small),
        // and the first match wins.
        if(if(displayInfo != null) ImageUtil.canUseReadModeByHeight(displayInfo.mWidth!!, displayInfo.mHeight!!) else ImageUtil.isLongImage(mActivity, imagePath)) {
            imageView.setMinimumScaleType(SubsamplingScaleImageViewDragClose.SCALE_TYPE_START)
            //长图铺满屏幕显示
            imageView.minScale = if(displayInfo != null) ImageUtil.getLongImageMinScale(displayInfo.mWidth!!, mScreenWidth) else ImageUtil.getLongImageMinScale(mActivity, imagePath)
            val longImageMaxScale = if(displayInfo != null) ImageUtil.getLongImageMaxScale(displayInfo.mWidth!!, mScreenWidth) else ImageUtil.getLongImageMaxScale(mActivity, imagePath)
            imageView.maxScale = longImageMaxScale
            imageView.setDoubleTapZoomScale(longImageMaxScale*rate)
            // The multipliers come after the limits and double-tap scale are set, so the
            // double-tap value is multiplied only once.
            imageView.minScale = imageView.minScale*rate
            imageView.maxScale = imageView.maxScale*rate
        }else if(if(displayInfo != null) ImageUtil.canUseReadModeByWidth(displayInfo.mWidth!!, displayInfo.mHeight!!) else ImageUtil.isWideImage(mActivity, imagePath)) { //宽图

            imageView.setMinimumScaleType(SubsamplingScaleImageViewDragClose.SCALE_TYPE_CENTER_INSIDE)
            imageView.minScale = BrowseManager.getInstance().minScale
            imageView.maxScale = BrowseManager.getInstance().maxScale
            imageView.setDoubleTapZoomScale((if(displayInfo != null) ImageUtil.getWideImageDoubleScale(displayInfo.mHeight!!, mScreenHeight) else ImageUtil.getWideImageDoubleScale(mActivity, imagePath))*rate)
            imageView.minScale = imageView.minScale*rate
            imageView.maxScale = imageView.maxScale*rate
        }else if(if(displayInfo != null) ImageUtil.isSmallImage(displayInfo.mWidth!!, mScreenWidth) else ImageUtil.isSmallImage(mActivity, imagePath)) { //小图
            imageView.setMinimumScaleType(SubsamplingScaleImageViewDragClose.SCALE_TYPE_CENTER_INSIDE)
            // The small-image branch scales only the double-tap value by rate. For a non-origin
            // image the minimum is fixed at 4 and the maximum comes from the file.
            imageView.minScale = if (isOrigin) ImageUtil.getSmallImageMinScale(mActivity, imagePath) else 4f
            imageView.maxScale = ImageUtil.getSmallImageMaxScale(mActivity, imagePath)
            imageView.setDoubleTapZoomScale((if(displayInfo != null) ImageUtil.getSmallImageMaxScale(displayInfo.mWidth!!, mScreenWidth) else ImageUtil.getSmallImageMaxScale(mActivity, imagePath))*rate)
        }else{
            imageView.setMinimumScaleType(SubsamplingScaleImageViewDragClose.SCALE_TYPE_CENTER_INSIDE)
            imageView.minScale = BrowseManager.getInstance().minScale
            imageView.maxScale = BrowseManager.getInstance().maxScale
            imageView.setDoubleTapZoomScale(BrowseManager.getInstance().mediumScale*rate)
            imageView.minScale = imageView.minScale*rate
            imageView.maxScale = imageView.maxScale*rate
        }
    }

    /***
     * 加载图片并设置预览比例和大小
     * @param imagePath
     * @param imageView
     */
    internal fun loadImageSpec(imagePath: String, isOrigin: Boolean, imageView: SubsamplingScaleImageViewDragClose, progressBar: ProgressBar
        , displayInfo: DisplayInfo?) {
        // Makes the view visible and sets its zoom limits before the image source is attached. The
        // spinner stays visible until the view reports onReady.
        imageView.visibility = View.VISIBLE
        setImageSpec(imagePath, isOrigin, imageView, displayInfo)

        imageView.orientation = -1
        val image = ImageSource.uri(Uri.fromFile(File(imagePath)))
        if (ImageUtil.isBmpImageWithMime(imagePath)) {
            image.tilingDisabled()
        }
        imageView.setImage(image)
        // Calling this again replaces the listener, so only the latest load can hide this spinner.
        imageView.setOnImageEventListener(object : SimpleImageEventListener2() {
            override fun onReady() {
                progressBar.visibility = View.GONE
            }
        })
    }

    /**
     * Decodes an already downloaded file as a GIF into the view, with the BrowseManager error
     * placeholder.
     */
    internal fun loadGifImageSpec(imagePath: String, imageGif: ImageView, progressBar: ProgressBar) {
        imageGif.visibility = View.VISIBLE

        Glide.with(mActivity).asGif().load(imagePath)
            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .error(BrowseManager.getInstance().errorPlaceHolder))
            .listener(object : RequestListener<GifDrawable> {
                override fun onResourceReady(resource: GifDrawable, model: Any, target: Target<GifDrawable>, dataSource: DataSource,
                                             isFirstResource: Boolean): Boolean {
                    progressBar.visibility = View.GONE
                    // Returning false lets Glide go on and put the resource into imageGif. The
                    // failure branch below returns false too, so Glide still applies the error
                    // placeholder even though the view has been hidden.
                    return false
                }

                override fun onLoadFailed(e: GlideException?, model: Any, target: Target<GifDrawable>, isFirstResource: Boolean): Boolean {
                    imageGif.visibility = View.GONE
                    return false
                }


            }).into(imageGif)
    }

    /**
     * Receives the page position for taps and long presses. Image, GIF and video pages all report
     * through the same two methods.
     */
    interface OnItemPressListener{
        fun onClick(position: Int)
        fun onLongPress(position: Int)
    }

}

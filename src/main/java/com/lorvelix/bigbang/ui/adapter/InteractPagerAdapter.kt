/*
 * Binds a list of InteractPhoto entries to RecyclerView pages, choosing an image page, a video
 * page, or a single placeholder page with a blurred avatar when the list is empty. All pages share
 * one ExoPlayHelper and one Handler. A payload rebind attaches the shared player to a page and
 * registers a state listener. That listener's callbacks switch the page's controls, run a
 * once-per-second countdown for viewers, and, for the owner, push play or pause state through
 * SimpleIMManager. The isOwner and mode values decide who may start video, who sees timers and who
 * sends sync messages, while calculateRadio caps page height so overly tall images go to a
 * subsampling viewer.
 */
package com.lorvelix.bigbang.ui.adapter

import android.content.Context
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.solroro.com.exo.listener.SimpleStateListener
import com.lorvelix.base.GlideApp
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.utils.CommonViewUtils
import com.lorvelix.bigbang.common.transform.BlurTransform
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.im.media.OssMediaHelper
import com.lorvelix.bigbang.im.model.body.VideoBodyModel
import com.lorvelix.bigbang.third.exo.ExoPlayHelper
import com.lorvelix.bigbang.third.image.helper.ImageUtil
import com.lorvelix.bigbang.third.image.view.ImageSource
import com.lorvelix.bigbang.third.image.view.SubsamplingScaleImageView
import com.lorvelix.bigbang.ui.listener.iml.SimpleImageEventListener
import com.lorvelix.bigbang.ui.model.interact.InteractPhoto
import com.lorvelix.bigbang.ui.ugc.publish.setOnClick
import com.lorvelix.bigbang.utils.ToastUtils
import com.lorvelix.log.CommonLogger
import com.lorvelix.utils.DigestUtils
import com.lorvelix.utils.SystemTool
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import java.io.File

/**
 * isOwner and mode are read on every bind and listener callback, so changing them takes effect on
 * the next bind or player event; avatar is only used by the empty placeholder page.
 */
class InteractPagerAdapter(var isOwner: Boolean
        , var avatar: String?
        , var mode: Int)
    : RecyclerView.Adapter<InteractPagerAdapter.ViewHolder>() {
    /**
     * Notified from the viewer countdown on every ninth tick, roughly every nine seconds of
     * playback, when the viewer is not the owner and mode is 2.
     */
    var callback: OnSyncCallback? = null
    /**
     * Zero means not yet computed; getMaxHeight fills it once and reuses it afterwards.
     */
    var containerHeight = 0
    /**
     * Replaced wholesale by bindData; positions captured in listeners are checked against its size
     * because the list can change while playback continues.
     */
    private var data = mutableListOf<InteractPhoto>()
    /**
     * Read once at construction and used as the width of every image, player and Glide override.
     */
    var screenWidth = SystemTool.getScreenWidth()
    /**
     * A single player instance shared by every page, so binding a payload to one page moves
     * playback and listeners onto that page's views.
     */
    var exoPlayHelper = ExoPlayHelper()
    /**
     * Shared by the countdown ticks and the delayed buffering indicator, so one
     * removeCallbacksAndMessages(null) call cancels both at once.
     */
    private var mHandler = Handler()

    companion object {
        // View types returned by getItemViewType; TYPE_EMPTY is used only for the placeholder page
        // shown when there is no data.
        const val TYPE_EMPTY = 0;
        const val TYPE_INTERACT_IMAGE = 1;
        const val TYPE_INTERACT_VIDEO = 2;
    }

    /**
     * Any view type other than image or video inflates the empty placeholder layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        when (viewType) {
            TYPE_INTERACT_IMAGE -> {
                return ViewHolder(CommonViewUtils.newInstance(parent, R.layout.layout_interact_image))
            }
            TYPE_INTERACT_VIDEO -> {
                return ViewHolder(CommonViewUtils.newInstance(parent, R.layout.layout_interact_video))
            }
            else -> {
                return ViewHolder(CommonViewUtils.newInstance(parent, R.layout.layout_interact_empty))
            }
        }
    }

    override fun getItemCount(): Int {
        // An empty list still reports one item so the placeholder page is shown.
        return if (data.size == 0) 1 else data.size;
    }

    override fun getItemViewType(position: Int): Int {
        // With an empty list the only position is 0, which equals data.size, so this branch yields
        // the placeholder; with data present it is never reached.
        if (position == data.size) {
            return TYPE_EMPTY;
        }
        val photo = data[position];
        return when {
            // A res_type of 2 is a video page; every other value, including unknown ones, is
            // treated as an image.
            photo.res_type == 2 -> {
                TYPE_INTERACT_VIDEO;
            }
            else -> {
                TYPE_INTERACT_IMAGE;
            }

        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * A non-empty payload skips the full rebind and only reattaches the shared player and a fresh
     * state listener to this page: video pages get the player view, image pages get the audio
     * control view with isVideo set to false.
     */
    override fun onBindViewHolder(holder: ViewHolder, pos: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, pos)
        } else {
            if (getItemViewType(pos) == TYPE_INTERACT_VIDEO) {
                val itemView = holder.itemView
                exoPlayHelper.setPlayerView(itemView.findViewById(R.id.interact_player))
                exoPlayHelper.setLoop(false)
                addStateListener(itemView, pos);
            } else if (getItemViewType(pos) == TYPE_INTERACT_IMAGE) {
                val itemView = holder.itemView
                exoPlayHelper.setControllView(itemView.findViewById(R.id.player_control))
                exoPlayHelper.setLoop(false)
                addStateListener(itemView, pos, false);
            }
        }
    }

    /**
     * Full bind: sizes the page, loads its media with Glide, wires play buttons and preloads the
     * content into the shared player.
     */
    override fun onBindViewHolder(holder: ViewHolder, pos: Int) {
        val itemView = holder.itemView
        when (getItemViewType(pos)) {
            TYPE_INTERACT_IMAGE -> {
                // Any exception in the image branch is swallowed, leaving the page in whatever
                // state it had reached.
                try {
                    itemView.findViewById<ProgressBar>(R.id.interact_loading).visibility = View.VISIBLE
                    itemView.findViewById<ImageView>(R.id.cover_image).visibility = View.VISIBLE
                    itemView.findViewById<PlayerControlView>(R.id.player_control).visibility = View.GONE
                    itemView.findViewById<ImageView>(R.id.audio_play).visibility = View.GONE
                    // The ratio is height over width, capped by calculateRadio; it is used both
                    // for the layout and to choose between the normal and the long image path.
                    val radio = calculateRadio(data[pos].res_ratio, itemView.context)
                    // With width fixed to the screen, the constraint "h,1:radio" makes height
                    // equal width times radio, e.g. 1080 px wide at radio 1.5 gives 1620 px tall.
                    itemView.findViewById<ImageView>(R.id.cover_image).layoutParams.width = screenWidth
                    (itemView.findViewById<ImageView>(R.id.cover_image).layoutParams as ConstraintLayout.LayoutParams).dimensionRatio = "h,1:$radio"

                    data[pos].res_content?.let {
                        // GIFs and images whose ratio was not capped go to the plain ImageView.
                        // For example, with a cap of 1.68 a ratio of 1.2 stays plain, while 3.0
                        // exceeds the cap and uses the subsampling viewer.
                        if (it.endsWith("gif") || data[pos].res_ratio <= radio) {
                            onBindImageViewHolder(itemView, pos, radio)
                        } else {
                            onBindLongImageViewHolder(itemView, pos, radio)
                        }
                    }
                    // Only pages with background music get the audio controls, and the image
                    // content is then preloaded into the player.
                    data[pos].bgm?.let {
                        handleAudioControl(itemView, pos, it)
                        data[pos].res_content?.let { content -> exoPlayHelper.preload(content) }
                    }
                } catch (e: Exception) {
                }
            }
            // The cover and play button are shown again on every bind because playback callbacks
            // hide them on the shared player's current page.
            TYPE_INTERACT_VIDEO -> {
                itemView.findViewById<ImageView>(R.id.cover_video).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.video_play).visibility = View.VISIBLE
                // The controller stays off until playback is started from the play button.
                itemView.findViewById<PlayerView>(R.id.interact_player)?.useController = false

                itemView.findViewById<PlayerView>(R.id.interact_player).layoutParams.width = screenWidth
                val radio = calculateRadio(data[pos].res_ratio, itemView.context)
                (itemView.findViewById<PlayerView>(R.id.interact_player).layoutParams as ConstraintLayout.LayoutParams).dimensionRatio = "h,1:$radio"
                CommonLogger.d("dimensionRatio========" + data[pos].res_ratio + "=====" + radio)

                // Null when the item has no content, in which case Glide is given a null model.
                var videoCover = data[pos].res_content?.let {
                    OssMediaHelper.getVideoCoverUrl(it, 1000L, null, null)
                }
                // The full cover loads with a low-resolution thumbnail request first, sized to
                // screen width by screenWidth times res_ratio; both outcomes hide the video
                // loading spinner, and failure also shows a toast.
                GlideApp.with(itemView.context)
                        .asDrawable()
                        .load(videoCover)
                        .thumbnail(getVideoThumb(videoCover, itemView.context))
                        .listener(object : RequestListener<Drawable> {
                            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                itemView.findViewById<ProgressBar>(R.id.interact_video_loading)?.apply {
                                    visibility = View.GONE
                                }
                                return false
                            }

                            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                                itemView.findViewById<ProgressBar>(R.id.interact_video_loading)?.apply {
                                    visibility = View.GONE
                                }
                                ToastUtils.show(R.string.txt_download_failed)
                                return false
                            }

                        })
                        .override(screenWidth, (screenWidth * data[pos].res_ratio).toInt())
                        .into(itemView.findViewById(R.id.cover_video))
                // Viewers who are not the owner may start playback only in mode 1; otherwise a tip
                // is shown and nothing plays.
                itemView.findViewById<ImageView>(R.id.video_play).setOnClickListener {
                    if (!isOwner && mode != 1) {
                        ToastUtils.show(R.string.tip_blank_video_normal)
                    } else {
                        itemView.findViewById<PlayerView>(R.id.interact_player).useController = true
                        data[pos].res_content?.let { exoPlayHelper.play(it, null) }
                    }
                }
                // Preloading on bind lets a later tap on the play button start from buffered data.
                data[pos].res_content?.let { exoPlayHelper.preload(it) }
            }
            // The placeholder shows a blurred small thumbnail of the avatar; with a null avatar
            // nothing is loaded.
            TYPE_EMPTY -> {
                avatar?.let {
                    GlideApp.with(itemView.context)
                            .load(OssMediaHelper.getThumbnailUrl(it, 40, 40))
                            .transform(BlurTransform(itemView.context, 20))
                            .into(itemView.findViewById(R.id.pre_load))
                }
            }
        }
    }

    /**
     * Points the shared player at this page's control view. Only the owner gets a visible audio
     * button, which reveals the controls and plays the background music resource; for everyone
     * else the controls are hidden.
     */
    private fun handleAudioControl(view: View, pos: Int, resource: String) {
        exoPlayHelper.setControllView(view.findViewById(R.id.player_control))
        if (isOwner) {
            view.findViewById<ImageView>(R.id.audio_play).visibility = View.VISIBLE
            // A maximal timeout keeps the owner's controls from auto-hiding once shown.
            view.findViewById<PlayerControlView>(R.id.player_control).showTimeoutMs = Integer.MAX_VALUE
            view.findViewById<ImageView>(R.id.audio_play).setOnClick {
                view.findViewById<PlayerControlView>(R.id.player_control).visibility = View.VISIBLE
                exoPlayHelper.play(resource, null)
            }
        } else {
            view.findViewById<PlayerControlView>(R.id.player_control).visibility = View.GONE
        }
    }

    /**
     * Handles images taller than the capped ratio. It resets the subsampling view and sizes it
     * like the cover, then downloads the file through Glide and shows it scaled to screen width,
     * anchored at its top.
     */
    private fun onBindLongImageViewHolder(view: View, pos: Int, radio: Float) {
        view.findViewById<SubsamplingScaleImageView>(R.id.iv_image_interact_new)?.apply {
            recycle()
            setOrientation(-1)
            setZoomEnabled(false)
            setMinimumScaleType(4)

            layoutParams.width = screenWidth
            setBackgroundColor(resources.getColor(R.color.c_faf9f9))
            (layoutParams as ConstraintLayout.LayoutParams).dimensionRatio = "h,1:$radio"
            requestLayout()
        }
        // The view is already reset at this point; the guard only stops the download when the
        // position no longer exists in data.
        if (pos >= data.size) {
            return
        }
        GlideApp.with(view.context)
                .asFile()
                .load(data[pos].res_content)
                .listener(object : RequestListener<File> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<File>?, isFirstResource: Boolean): Boolean {
                        // UI changes are posted onto the view's thread rather than run inside the
                        // Glide callback.
                        view.post({
                            view.findViewById<ProgressBar>(R.id.interact_loading)?.apply {
                                visibility = View.GONE
                            }
                            ToastUtils.show(R.string.txt_download_failed)
                        })
                        return false
                    }

                    override fun onResourceReady(resource: File?, model: Any?, target: Target<File>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        view.post {
                            resource?.let { f ->
                                val widthHeight = ImageUtil.getWidthHeight(f.absolutePath)
                                // The max scale maps the image's pixel width onto the screen
                                // width, e.g. a 720 px wide image on a 1080 px screen gives 1.5.
                                view.findViewById<SubsamplingScaleImageView>(R.id.iv_image_interact_new).setMaxScale(screenWidth * 1f / widthHeight[0])
                                view.findViewById<SubsamplingScaleImageView>(R.id.iv_image_interact_new)?.setImage(ImageSource.uri(f.absolutePath))
                                view.findViewById<SubsamplingScaleImageView>(R.id.iv_image_interact_new)?.setOnImageEventListener(object : SimpleImageEventListener() {
                                    override fun onReady() {
                                        view.findViewById<ImageView>(R.id.cover_image)?.apply {
                                            visibility = View.INVISIBLE
                                        }
                                        view.findViewById<ProgressBar>(R.id.interact_loading)?.apply {
                                            visibility = View.GONE
                                        }
                                        view.findViewById<SubsamplingScaleImageView>(R.id.iv_image_interact_new)?.apply {
                                            // Once tiles are ready, the cover and spinner are
                                            // hidden and the image is zoomed to that width-fitting
                                            // scale, centred at its right edge and top row so the
                                            // top of the long image shows first.
                                            setScaleAndCenter(maxScale, PointF(sWidth.toFloat(), 0f))
                                        }
                                    }
                                })
                            }
                        }
                        return false
                    }

                })
                .submit()
    }

    /**
     * Clearing the drawable first keeps a recycled holder from briefly showing the previous page's
     * image. The load is then center-cropped to screenWidth by screenWidth times res_ratio, and
     * either outcome hides the spinner.
     */
    private fun onBindImageViewHolder(view: View, pos: Int, radio: Float) {
        view.findViewById<ImageView>(R.id.cover_image)?.setImageDrawable(null)
        GlideApp.with(view.context)
                .load(data[pos].res_content)
                .placeholder(R.color.c_faf9f9)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        view.findViewById<ProgressBar>(R.id.interact_loading)?.apply {
                            visibility = View.GONE
                        }
                        ToastUtils.show(R.string.txt_download_failed)
                        return false
                    }

                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        view.findViewById<ProgressBar>(R.id.interact_loading)?.apply {
                            visibility = View.GONE
                        }
                        CommonLogger.d("=======加载完毕" + pos)
                        return false
                    }
                })
                .override(screenWidth, (screenWidth * data[pos].res_ratio).toInt())
                .centerCrop()
                .into(view.findViewById(R.id.cover_image))
    }


    /**
     * Runs the block now and again every second by reposting itself on mHandler; it only stops
     * when the handler's callbacks are removed, which happens in onPause, onIdle, onStart and at
     * the start of addStateListener.
     */
    fun countDown(unit: () -> Unit) {
        unit.invoke()
        mHandler.postDelayed({
            countDown(unit)
        }, 1000)
    }

    /**
     * Registers a listener on the shared player for the given page, whose callbacks update that
     * page's views and send sync messages; isVideo selects between the video widgets and the
     * background audio widgets.
     */
    fun addStateListener(view: View, pos: Int, isVideo: Boolean = true) {
        // Drops any countdown or delayed spinner left over from a previously attached page before
        // the new listener starts.
        mHandler.removeCallbacksAndMessages(null)
        exoPlayHelper.addListener(object : SimpleStateListener() {
            override fun onPause() {
                mHandler.removeCallbacksAndMessages(null)
                // Resets the sync tick counter so the next playback waits a full interval before
                // calling syncMedia.
                intervalTime = 0
                if (isVideo) {
                    view.findViewById<ProgressBar>(R.id.interact_video_loading).visibility = View.GONE
                    if (!isOwner && mode == 2) {
                        view.findViewById<ImageView>(R.id.video_play).visibility = View.VISIBLE
                        view.findViewById<TextView>(R.id.video_timer).visibility = View.GONE
                    }
                } else {
                    if (!isOwner && mode == 2) {
                        view.findViewById<View>(R.id.layout_audio_timer).visibility = View.VISIBLE
                        view.findViewById<ImageView>(R.id.iv_timer).setImageResource(R.mipmap.audio_play)
                        view.findViewById<ImageView>(R.id.iv_timer).apply {
                            rotation = 0f
                            if (animation != null)
                                this.animation.cancel()
                        }
                    }
                }
                if (pos >= data.size) {
                    return
                }
                // Video duration comes from the stored res_duration, while audio uses the player's
                // duration divided by 1000; that value is null when no player is attached.
                val duration = if (isVideo) {
                    data[pos].res_duration
                } else {
                    view.findViewById<PlayerControlView>(R.id.player_control).player?.duration?.div(1000)
                }
                sendSyncMessage(pos, 0, isVideo, duration)
            }

            // The spinner appears only if buffering lasts 800 ms; onStart, onPause and onIdle
            // clear that pending post, so short stalls show nothing.
            override fun onBuffering() {
                if (isVideo) {
                    view.findViewById<ImageView>(R.id.video_play).visibility = View.GONE
                    mHandler.postDelayed({
                        view.findViewById<ProgressBar>(R.id.interact_video_loading).visibility = View.VISIBLE
                    }, 800)
                }
            }

            // Restores the resting state: the video cover and play button come back, or the audio
            // timer and controls hide, with the audio button shown only to the owner.
            override fun onIdle() {
                mHandler.removeCallbacksAndMessages(null)
                if (isVideo) {
                    view.findViewById<ImageView>(R.id.cover_video).visibility = View.VISIBLE
                    view.findViewById<ImageView>(R.id.video_play).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.video_timer).visibility = View.GONE
                } else {
                    if (isOwner) {
                        view.findViewById<ImageView>(R.id.audio_play).visibility = View.VISIBLE
                    }
                    view.findViewById<View>(R.id.layout_audio_timer).visibility = View.GONE
                    view.findViewById<PlayerControlView>(R.id.player_control).visibility = View.GONE
                }
            }

            // Playback began: the video cover and button are hidden, and in mode 2 non-owners see
            // the timer; for audio the spinning timer icon starts and the audio button is hidden.
            override fun onStart() {
                mHandler.removeCallbacksAndMessages(null)
                if (isVideo) {
                    view.findViewById<ImageView>(R.id.cover_video).visibility = View.GONE
                    view.findViewById<ImageView>(R.id.video_play).visibility = View.GONE
                    view.findViewById<ProgressBar>(R.id.interact_video_loading).visibility = View.GONE
                    if (!isOwner && mode == 2) {
                        view.findViewById<TextView>(R.id.video_timer).visibility = View.VISIBLE
                    }
                } else {
                    if (!isOwner && mode == 2) {
                        view.findViewById<View>(R.id.layout_audio_timer).visibility = View.VISIBLE
                        view.findViewById<ImageView>(R.id.iv_timer).setImageResource(R.mipmap.ic_music_time)
                        view.findViewById<ImageView>(R.id.iv_timer).startAnimation(getRotateAnimation())

                    }
                    view.findViewById<ImageView>(R.id.audio_play).visibility = View.GONE
                }

                if (pos >= data.size) {
                    return
                }
                if (!isOwner && mode == 2) {
                    // refresh the remaining time every second and ask for a sync periodically
                    countDown {
                        if (isVideo) {
                            // Remaining seconds are (duration minus position) divided by 1000,
                            // e.g. 185000 ms minus 60000 ms gives 125, shown as "02:05". This
                            // requires the player to be attached to the view.
                            val minAndS = ms2HMS((view.findViewById<PlayerView>(R.id.interact_player).player!!.duration - view.findViewById<PlayerView>(R.id.interact_player).player!!.currentPosition) / 1000)
                            view.findViewById<TextView>(R.id.video_timer).text = minAndS
                        } else {
                            val minAndS = ms2HMS((view.findViewById<PlayerControlView>(R.id.player_control).player!!.duration - view.findViewById<PlayerControlView>(R.id.player_control).player!!.currentPosition) / 1000)
                            view.findViewById<TextView>(R.id.tv_timer).text = minAndS
                        }
                        // The counter increments each second and exceeds 8 on the ninth tick,
                        // which triggers syncMedia and resets it.
                        intervalTime++
                        if (intervalTime > 8) {
                            callback?.syncMedia()
                            intervalTime = 0
                        }
                    }
                }

                // Reports state 1 with the same duration rule used in onPause.
                sendSyncMessage(pos, 1, isVideo, if (isVideo) {
                    data[pos].res_duration
                } else {
                    view.findViewById<PlayerControlView>(R.id.player_control).player?.duration?.div(1000)
                })
            }

            // When playback ends on a page that still exists, the shared player is rewound to the
            // start.
            override fun onEnd() {
                CommonLogger.d("onEnd=====1")

                if (pos >= data.size) {
                    return
                }

                CommonLogger.d("onEnd=====2")

                exoPlayHelper.seekTo(0)
            }
        })
    }

    /**
     * Counts countdown ticks between syncMedia calls and is shared by all listeners this adapter
     * registers.
     */
    private var intervalTime = 0
    /**
     * A new infinitely repeating, linear, three-second full turn around the view's centre, used
     * for the spinning audio timer icon.
     */
    fun getRotateAnimation(): RotateAnimation {
        val animation = RotateAnimation(0f,
                360f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
        )
        animation.repeatCount = Animation.INFINITE
        animation.interpolator = LinearInterpolator()
        animation.duration = 3000
        return animation
    }

    /**
     * Callers pass whole seconds; formats minutes and seconds zero-padded to two digits without
     * wrapping hours, e.g. 125 gives "02:05" and 3725 gives "62:05".
     */
    fun ms2HMS(_ms: Long): String? {
        val minute: Long = _ms / 60
        val second: Long = _ms % 60

        var minuteStr: String = minute.toString()
        if (minute < 10) minuteStr = "0$minuteStr"
        var secondStr: String = second.toString()
        if (second < 10) secondStr = "0$secondStr"

        return "$minuteStr:$secondStr"
    }

    /**
     * Sends only when the owner plays in mode 2. It reports play state, duration and current
     * position in seconds for the item, identified by an MD5 of its content for video or of its
     * background music for audio.
     */
    private fun sendSyncMessage(pos: Int, state: Int, isVideo: Boolean, duration: Long?, isEnd: Boolean = false) {
        if (isOwner && mode == 2) {
            if (pos >= data.size) return
            // Without content or bgm the key is null and no message is sent.
            val key = if (isVideo) {
                data[pos].res_content?.let { DigestUtils.md5String(it) }
            } else {
                data[pos].bgm?.let { DigestUtils.md5String(it) }
            }
            key?.let {
                val bodyModel = VideoBodyModel()
                bodyModel.is_play = state
                bodyModel.res_content = it
                duration?.apply {
                    bodyModel.res_duration = this
                }
                if (isEnd) {
                    bodyModel.res_pos = 0
                } else {
                    // Position is the player's track value divided by 1000, or 0 when isEnd is
                    // set.
                    bodyModel.res_pos = (exoPlayHelper.getTrack()!! / 1000).toInt()
                }
                SimpleIMManager.getInst().setVideoInfo(bodyModel, null)
            }
        }
    }


    /**
     * Replaces all items and triggers a full rebind; a null list leaves the adapter showing the
     * placeholder page.
     */
    fun bindData(newData: List<InteractPhoto>?) {
        data.clear()
        newData?.let {
            data.addAll(it)
        }
        notifyDataSetChanged()
    }

    /**
     * Stops and then releases the shared player.
     */
    fun destroyVideo() {
        exoPlayHelper.stop()
        exoPlayHelper.release()
    }

    /**
     * 当屏幕比例过小时，特殊处理一下图片-> 对于宽屏图片做特殊处理
     */
    private fun calculateRadio(radio: Float, context: Context): Float {
        // Capped by the height budget over screen width, e.g. a 1815 px budget on a 1080 px screen
        // gives 1.68, so a ratio of 3.0 becomes 1.68 while 1.2 stays 1.2.
        val newRadio = getMaxHeight(context) * 1f / screenWidth
        return if (newRadio > radio) radio else newRadio
    }

    /**
     * The budget is the screen height minus 175 dp, computed on first use and cached in
     * containerHeight.
     */
    private fun getMaxHeight(context: Context): Int {
        if (containerHeight == 0)
            containerHeight = SystemTool.getScreenHeight() - SystemTool.dip2px(context, 175F)
        return containerHeight
    }

    /**
     * Builds the low-resolution cover request used as a Glide thumbnail; it expects a non-null
     * source.
     */
    private fun getVideoThumb(orial: String?, context: Context): RequestBuilder<Drawable> {
        return GlideApp.with(context)
                .load(OssMediaHelper.getVideoCoverUrl(orial!!, 1000, 40, null))
    }

    /**
     * Implemented by the host to resynchronise media when the viewer countdown asks for it.
     */
    interface OnSyncCallback {
        fun syncMedia()
    }

}

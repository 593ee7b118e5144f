/*
 * Plays a story's video in a player view, sized from the item's ratio and the space left above an
 * input area, with a pulsing progress bar over the cover image while it buffers. bindData passes
 * each resource of type 2 to initVideo, which attaches the shared player, starts looping playback
 * and restarts the progress loop. The "event_input_load" handler sets maxHeight and then sizes the
 * views through initWH, so sizing waits for that event. Tapping the video toggles pause, and
 * onDestroy releases the player and stops the loop.
 */
package com.lorvelix.bigbang.ui.ugc.browse.controller

import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.third.exo.ExoPlayHelper
import com.lorvelix.bigbang.ui.controller.BaseViewController
import com.lorvelix.bigbang.ui.ugc.browse.extension.gone
import com.lorvelix.bigbang.ui.ugc.browse.extension.isVisible
import com.lorvelix.bigbang.ui.ugc.browse.extension.playVideo
import com.lorvelix.bigbang.ui.ugc.browse.extension.registerEvent
import com.lorvelix.bigbang.ui.ugc.browse.extension.setCover
import com.lorvelix.bigbang.ui.ugc.browse.extension.visible
import com.lorvelix.bigbang.ui.ugc.browse.model.StoryRes
import com.lorvelix.bigbang.ui.ugc.browse.model.Story
import com.lorvelix.utils.SystemTool
import com.google.android.exoplayer2.ui.PlayerView

class VideoUGCController(viewGroup: ViewGroup) : BaseViewController(viewGroup) {

    /**
     * Created lazily by getVideoPlayer and released in stopVideoPlay.
     */
    private var mVideoPlayer: ExoPlayHelper? = null

    /**
     * Used by initWH as height divided by width; null falls back to 1.
     */
    private var ratio: Float? = 0f

    /**
     * Stays 0 until "event_input_load" fires.
     */
    private var maxHeight: Int = 0


    override fun onCreateLayoutId(): Int? {
        return -1
    }

    override fun bind(event: String?, data: IBaseModel?, listData: MutableList<Any>?) {}

    override fun setViews() {
        initEvent()
    }

    fun bindData(data: Story?) {

        data?.storyInfo?.res?.forEach {
            when (it.type) {
                2 -> {
                    // init video
                    initVideo(it)
                }
            }
        }
    }

    private fun getVideoPlayer(): ExoPlayHelper {
        if (mVideoPlayer == null) {
            mVideoPlayer = ExoPlayHelper.getInstance()
        }
        return mVideoPlayer!!
    }

    private fun initEvent() {

        // The payload is an Int height subtracted from the screen height below the status bar, and
        // the result becomes the container height.
        registerEvent("event_input_load") {
            val layoutParams = rv?.findViewById<RelativeLayout>(R.id.rL_video)!!.layoutParams

            maxHeight = SystemTool.getScreenHeight(context) - SystemTool.getStatusBarHeight(context) - (it as Int)

            layoutParams?.height = maxHeight

            rv?.findViewById<RelativeLayout>(R.id.rL_video)?.layoutParams = layoutParams

            initWH(rv?.findViewById<PlayerView>(R.id.pv_video)!!)
        }

        // Returns false so the touch is not consumed; each touch either hides the pause icon and
        // resumes, or shows it and pauses.
        rv?.findViewById<PlayerView>(R.id.pv_video)?.videoSurfaceView?.setOnTouchListener { _, _ ->
            if (rv?.findViewById<ImageView>(R.id.iv_pause)?.isVisible() == true) {
                rv?.findViewById<ImageView>(R.id.iv_pause)!!.gone()
                getVideoPlayer().start()
                return@setOnTouchListener false
            }
            rv?.findViewById<ImageView>(R.id.iv_pause)!!.visible()
            getVideoPlayer().pause()
            return@setOnTouchListener false
        }
    }

    private fun initVideo(data: StoryRes?) {
        ratio = data?.ratio

        // Stops any earlier video before the player is rebound to this view.
        if (mVideoPlayer != null && mVideoPlayer!!.isActive) {
            mVideoPlayer!!.stop()
        }

        getVideoPlayer().setPlayerView(rv?.findViewById(R.id.pv_video))

        rv?.findViewById<PlayerView>(R.id.pv_video)?.controllerShowTimeoutMs = Int.MAX_VALUE

        data?.content?.let { content ->

            content.setCover(rv?.findViewById<ImageView>(R.id.iv_cover)!!)

            rv?.findViewById<PlayerView>(R.id.pv_video)?.useController = false

            // Reading the call as written, the first callback hides the loading views, the second
            // does nothing, and the last three each restart the progress pulse.
            getVideoPlayer().playVideo(content,
                    {
                        playing()
                    }, {

                    }, {
                progress()
            }, {
                progress()
            }, {
                progress()
            })
            getVideoPlayer().setLoop(true)
        }

        // Drops any pending pulse before starting a new one at once, so only one loop runs.
        handler.removeCallbacks(runnable)
        post(0)
    }

    private fun playing() {
        rv?.findViewById<ImageView>(R.id.iv_cover)!!.gone()
        rv?.findViewById<View>(R.id.v_progress)!!.gone()
    }

    /**
     * Shows the cover and restarts the bar's animation from scale 0.1 and alpha 0.8, growing to
     * 1.5 and 1 over 400 ms.
     */
    private fun progress() {
        rv?.findViewById<ImageView>(R.id.iv_cover)!!.visible()
        rv?.findViewById<View>(R.id.v_progress)!!.visible()

        rv?.findViewById<View>(R.id.v_progress)?.clearAnimation()
        rv?.findViewById<View>(R.id.v_progress)?.scaleX = 0.1f
        rv?.findViewById<View>(R.id.v_progress)?.alpha = 0.8f
        rv?.findViewById<View>(R.id.v_progress)?.animate()
                ?.alpha(1f)
                ?.scaleX(1.5f)
                ?.setDuration(400)
                ?.start()
    }

    val handler = Handler()

    /**
     * Reposts itself every 380 ms, so each 400 ms pulse restarts before it ends; it runs until its
     * callbacks are removed.
     */
    val runnable = Runnable {
        val rl = rv?.findViewById<View>(R.id.v_progress)

        if (rl == null || rl.isVisible()) {
            progress()
        }

        post(380)
    }

    fun post(time: Long) {
        handler.postDelayed(runnable, time)
    }

    /**
     * Fits the video and cover to the screen width, then clamps the height: width 1080 and ratio
     * 1.5 give 1620; with maxHeight 1500 the height becomes 1500 and the width 1000.
     */
    private fun initWH(vvVideo: PlayerView) {
        var w = SystemTool.getScreenWidth()

        val h: Int

        val r = ratio ?: 1f

        val hei = w * r

        if (hei > maxHeight) {
            h = maxHeight

            w = (maxHeight / r).toInt()
        } else {
            h = hei.toInt()
        }

        val vParams = vvVideo.layoutParams
        vParams.width = w
        vParams.height = h
        vvVideo.layoutParams = vParams

        val iv = rv?.findViewById<ImageView>(R.id.iv_cover)!!
        val ivParams = iv.layoutParams
        ivParams.width = w
        ivParams.height = h
        iv.layoutParams = ivParams
    }

    private fun stopVideoPlay() {
        mVideoPlayer?.stop()
        mVideoPlayer?.release()
    }

    override fun onDestroy() {
        super.onDestroy()
        stopVideoPlay()
        // Passing null removes every pending runnable, ending the pulse loop.
        handler.removeCallbacksAndMessages(null)
    }
}

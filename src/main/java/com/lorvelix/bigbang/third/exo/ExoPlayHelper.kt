package com.lorvelix.bigbang.third.exo

import android.net.Uri
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.offline.DownloadRequest
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.lorvelix.bigbang.third.exo.download.SimpleDownloadService
import com.lorvelix.log.CommonLogger
import com.lorvelix.utils.ContextUtils
import com.solroro.com.exo.IStateListener
import com.solroro.com.exo.download.DownLoadPrefer

/**
 * One ExoPlayer with the app's play states (IStateListener). It shows in a PlayerView (video) or a
 * PlayerControlView (audio), reads through the download cache so that preloaded media plays from
 * disk, and is made again on the next use after release. getInstance gives the shared helper.
 */
class ExoPlayHelper {

    companion object {
        @Volatile
        private var sInstance: ExoPlayHelper? = null

        @JvmStatic
        fun getInstance(): ExoPlayHelper {
            return sInstance ?: synchronized(ExoPlayHelper::class.java) {
                sInstance ?: ExoPlayHelper().also { sInstance = it }
            }
        }
    }

    private var mPlayer: SimpleExoPlayer? = null
    private var mPlayerView: PlayerView? = null
    private var mControlView: PlayerControlView? = null
    private var mStateListener: IStateListener? = null
    private var mLoop = false

    /**
     * The last play state, in IStateListener's order: 0 playing, 1 paused, 2 buffering, 3 ended,
     * 4 idle.
     */
    var state: Int = 4
        private set

    private val mPlayerListener = object : Player.Listener {
        override fun onPlaybackStateChanged(state: Int) {
            when (state) {
                Player.STATE_IDLE -> { this@ExoPlayHelper.state = 4; mStateListener?.onIdle() }
                Player.STATE_BUFFERING -> { this@ExoPlayHelper.state = 2; mStateListener?.onBuffering() }
                Player.STATE_ENDED -> { this@ExoPlayHelper.state = 3; mStateListener?.onEnd() }
            }
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            if (isPlaying) {
                state = 0
                mStateListener?.onStart()
            } else if (mPlayer?.playbackState == Player.STATE_READY) {
                state = 1
                mStateListener?.onPause()
            }
        }
    }

    /**
     * True while media is loaded (buffering or ready), playing or paused.
     */
    val isActive: Boolean
        get() = mPlayer?.playbackState.let { it == Player.STATE_BUFFERING || it == Player.STATE_READY }

    private fun getPlayer(): SimpleExoPlayer {
        return mPlayer ?: run {
            val context = ContextUtils.getContext()
            val dataSource = CacheDataSource.Factory()
                    .setCache(DownLoadPrefer.getInstance().cache)
                    .setUpstreamDataSourceFactory(DefaultDataSourceFactory(context))
                    .setCacheWriteDataSinkFactory(null)
                    .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
            SimpleExoPlayer.Builder(context).setMediaSourceFactory(DefaultMediaSourceFactory(dataSource)).build().also {
                it.addListener(mPlayerListener)
                it.repeatMode = if (mLoop) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF
                mPlayerView?.player = it
                mControlView?.player = it
                mPlayer = it
            }
        }
    }

    /**
     * Shows the player in view; the view it showed in before lets it go.
     */
    fun setPlayerView(view: PlayerView?) {
        if (mPlayerView !== view) mPlayerView?.player = null
        mPlayerView = view
        view?.player = getPlayer()
    }

    /**
     * Controls the player from view (audio, with no picture).
     */
    fun setControllView(view: PlayerControlView?) {
        if (mControlView !== view) mControlView?.player = null
        mControlView = view
        view?.player = getPlayer()
    }

    fun setLoop(loop: Boolean) {
        mLoop = loop
        mPlayer?.repeatMode = if (loop) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF
    }

    /**
     * The listener that gets the play states from now on, in place of the one before.
     */
    fun addListener(listener: IStateListener?) {
        mStateListener = listener
    }

    /**
     * Plays url from the start; a listener given takes over the play states.
     */
    fun play(url: String, listener: IStateListener?) {
        if (listener != null) mStateListener = listener
        val player = getPlayer()
        player.setMediaItem(MediaItem.fromUri(url))
        player.prepare()
        player.playWhenReady = true
    }

    /**
     * Downloads an http(s) url into the cache in the background (through the download service),
     * so that a later play reads it from disk.
     */
    fun preload(url: String) {
        val uri = Uri.parse(url)
        if (uri.scheme != "http" && uri.scheme != "https") return
        try {
            DownloadService.sendAddDownload(ContextUtils.getContext(), SimpleDownloadService::class.java,
                    DownloadRequest.Builder(url, uri).build(), false)
        } catch (e: Exception) {
            CommonLogger.e("ExoPlayHelper", "preload failed: $e")
        }
    }

    fun start() {
        mPlayer?.playWhenReady = true
    }

    fun pause() {
        mPlayer?.playWhenReady = false
    }

    /**
     * The player's own volume, 0 (mute) to 1.
     */
    fun setVolume(volume: Float) {
        mPlayer?.volume = volume
    }

    fun seekTo(position: Long) {
        mPlayer?.seekTo(position)
    }

    /**
     * The play position in ms, null with no player.
     */
    fun getTrack(): Long? = mPlayer?.currentPosition

    fun stop() {
        mPlayer?.stop()
    }

    /**
     * Frees the player and lets its views go; the next use makes a new one.
     */
    fun release() {
        // A view that another helper has taken since keeps that helper's player.
        if (mPlayerView?.player === mPlayer) mPlayerView?.player = null
        mControlView?.player = null
        mPlayerView = null
        mControlView = null
        mPlayer?.removeListener(mPlayerListener)
        mPlayer?.release()
        mPlayer = null
        state = 4
    }
}

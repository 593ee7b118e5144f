/*
 * Plays one audio message at a time through a single lazily built MediaPlayer, routing sound to
 * the earpiece by default and animating the SpeakView inside the message's container while it
 * plays. play() stores the source, message and container, then prepares asynchronously. The
 * prepared listener starts playback and the animation, and the completion listener clears the
 * source, stops the animation and marks the message read. Any exception from a player call ends in
 * destroy(), which releases the player so the next access builds a fresh one.
 */
package com.lorvelix.bigbang.ui.controller

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.im.database.IMDataBaseHelper
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel
import com.lorvelix.bigbang.ui.view.SpeakView
import com.lorvelix.log.CommonLogger
import com.lorvelix.utils.ContextUtils

class SimplePlayController {
    private val TAG = SimplePlayController::class.java.simpleName

    /**
     * Created on first access through the player getter and nulled by destroy(), after which the
     * getter recreates it.
     */
    private var mPlayer: MediaPlayer? = null

    private var mAudioManager: AudioManager? = null

    /**
     * Source of the clip in progress; cleared on completion or stop, and compared by isCurPlay.
     */
    private var mCurPlaySource: String? = null

    private var mPlayContainer: View? = null

    /**
     * Message whose read state is updated when playback ends or is stopped; setMsgRead clears it
     * in every case.
     */
    private var mMsgSource: SimpleMsgModel? = null


    private val mPrepareListener: MediaPlayer.OnPreparedListener = object : MediaPlayer.OnPreparedListener {
        override fun onPrepared(mp: MediaPlayer?) {
            CommonLogger.i(TAG, "play onPrepared start to play")
            // Sound begins only here, after prepareAsync finishes, so play() returns before audio
            // starts.
            player.start()
            startPlayAnim()
        }
    }

    private val mErrorListener: MediaPlayer.OnErrorListener = object : MediaPlayer.OnErrorListener {
        override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
            CommonLogger.e(TAG, "onError what=$what, extra=$extra")
            stopPlayAnim()
            // Returning false lets MediaPlayer go on to call the completion listener, so the
            // message is still marked read after an error.
            return false
        }
    }

    private val mCompleteListener: MediaPlayer.OnCompletionListener = object : MediaPlayer.OnCompletionListener {
        override fun onCompletion(mp: MediaPlayer?) {
            CommonLogger.i(TAG, "onCompletion play complete")
            mCurPlaySource = null
            stopPlayAnim()
            setMsgRead()
        }
    }

    /**
     * On first use, or after destroy(), builds a new MediaPlayer and wires all three listeners, so
     * callers never get a player without them.
     */
    private val player: MediaPlayer
        get() {
            if (mPlayer == null) {
                mPlayer = MediaPlayer()
                mPlayer?.setOnPreparedListener(mPrepareListener)
                mPlayer?.setOnErrorListener(mErrorListener)
                mPlayer?.setOnCompletionListener(mCompleteListener)
                mPlayer?.isLooping = false
            }
            return mPlayer!!
        }

    private val audioManager: AudioManager?
        get() {
            if (mAudioManager == null) {
                // The cast to a nullable type makes a missing service yield null, and the safe
                // calls in the routing methods then do nothing.
                mAudioManager = ContextUtils.getContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager?
            }
            return mAudioManager
        }


    fun changeToSpeaker() {
        audioManager?.mode = AudioManager.MODE_NORMAL
        audioManager?.isSpeakerphoneOn = true
    }

    fun changeToHeadset() {
        audioManager?.isSpeakerphoneOn = false
    }

    fun changeToReceiver() {
        audioManager?.isSpeakerphoneOn = false
        // MODE_IN_COMMUNICATION needs API level 11, so older devices fall back to MODE_IN_CALL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            audioManager?.mode = AudioManager.MODE_IN_COMMUNICATION
        } else {
            audioManager?.mode = AudioManager.MODE_IN_CALL
        }
    }

    /**
     * A new clip resets the shared player and overwrites mMsgSource, so a clip already playing is
     * cut off without its message being marked read.
     */
    fun play(containerView: View, msg: SimpleMsgModel, source: String) {
        CommonLogger.i(TAG, "play source=$source")
        mCurPlaySource = source
        mMsgSource = msg
        mPlayContainer = containerView
        try {
            player.reset()
            player.setDataSource(source)
            player.prepareAsync()
            // Routing is switched to the earpiece on each play; a caller that wants the speaker
            // must call changeToSpeaker afterwards.
            changeToReceiver()
        } catch (e: Exception) {
            CommonLogger.e(TAG, "Error msg=" + e.localizedMessage)
            // A failure in reset, setDataSource or prepareAsync releases the player; the next
            // access creates a new one.
            destroy()
        }
    }

    fun startPlayAnim() {
        val container = mPlayContainer
        if (container != null) {
            // Posting defers the view lookup to the view's message queue, so the view is touched
            // on the UI thread whatever thread calls this.
            container.post {
                val speakView = container.findViewById(R.id.widget_audio) as SpeakView?
                speakView?.startAnim()
            }
        }
    }

    fun stopPlayAnim() {
        val container = mPlayContainer
        if (container != null) {
            container.post {
                val speakView = container.findViewById(R.id.widget_audio) as SpeakView?
                speakView?.stopAnim()
            }
        }
    }

    fun setMsgRead() {
        if (mMsgSource != null) {
            val from = mMsgSource?.senderId
            val me = SimpleIMManager.getInst().myUid
            // Only messages received from someone else are marked as read
            if (!TextUtils.equals(from, me)) {
                mMsgSource?.action = "message_read"
                IMDataBaseHelper.getInst().saveToDb(mMsgSource, null)
                val container = mPlayContainer
                if (container != null) {
                    // These colour changes run directly on the calling thread, unlike the posted
                    // animation calls.
                    val speakView = container.findViewById(R.id.widget_audio) as SpeakView?
                    speakView?.setItemColor(R.color.c_545454)
                    val durationView = container.findViewById(R.id.tv_audio_duration) as TextView?
                    durationView?.setTextColor(container.resources.getColor(R.color.c_545454))
                }
            }
        }
        mMsgSource = null
    }

    fun getDuration(): Int {
        try {
            // If the call throws, the player is released and 0 is returned.
            return player.duration
        } catch (e: Exception) {
            CommonLogger.e(TAG, "getDuration Error msg=" + e.localizedMessage)
            destroy()
            return 0
        }
    }

    fun pause() {
        try {
            // Only acts while audio is playing; a clip still preparing is not paused and will
            // start once onPrepared fires.
            if (player.isPlaying) {
                player.pause()
            }
        } catch (e: Exception) {
            CommonLogger.e(TAG, "pause Error msg=" + e.localizedMessage)
            destroy()
        }
    }

    fun isPlaying(): Boolean {
        try {
            return player.isPlaying
        } catch (e: Exception) {
            CommonLogger.e(TAG, "isPlaying Error msg=" + e.localizedMessage)
            destroy()
            return false
        }
    }

    /**
     * After completion or stop mCurPlaySource is null, so no source matches.
     */
    fun isCurPlay(source: String): Boolean {
        return TextUtils.equals(source, mCurPlaySource)
    }

    fun resume() {
        try {
            if (player.isPlaying) {
                return
            }
            player.start()
        } catch (e: Exception) {
            CommonLogger.e(TAG, "resume Error msg=" + e.localizedMessage)

            destroy()
        }
    }

    fun stop() {
        try {
            // A paused or still-preparing clip is left alone and keeps its source and message.
            if (player.isPlaying) {
                CommonLogger.i(TAG, "stop playing")
                // reset rather than release keeps the same instance reusable by the next play().
                player.reset()
                setMsgRead()
                stopPlayAnim()
                mCurPlaySource = null
            }
        } catch (e: Exception) {
            CommonLogger.e(TAG, "stop Error msg=" + e.localizedMessage)

            destroy()
        }
    }

    fun destroy() {
        CommonLogger.e(TAG, "destory player")

        try {
            if (mPlayer != null) {
                // stop() can throw in some player states; the exception is only logged so the
                // finally block still releases the player.
                mPlayer!!.stop()
            }
        } catch (e: Exception) {
            CommonLogger.e(TAG, "destory Error msg=" + e.localizedMessage)
        } finally {
            mPlayer?.release()
            mPlayer = null
        }
    }
}

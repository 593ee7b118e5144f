/*
 * Drives the microphone seat flow of a voice room by sending join, leave, kick, invite and refuse
 * requests through SimpleIMManager and turning its room handler's voice-channel callbacks into
 * updates on MicBarHandler. Joining starts by posting a RECORD_AUDIO permission check; on success
 * the permission listener either calls tryJoinMic directly or leaves the voice channel first, and
 * onExitChannel and onJoinChannel then finish the join. init must run before any callbacks arrive,
 * because it registers mMicListener with the mic controller. A 60-second kick-off countdown blocks
 * new join attempts while it runs, and its ticks can drive a tip dialog.
 */
package com.lorvelix.bigbang.ui.presenter

import android.Manifest
import android.text.TextUtils
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.interfaces.PermissionResultListener
import com.lorvelix.bigbang.base.utils.CommonViewUtils
import com.lorvelix.bigbang.common.permission.PermissionWrapHandler
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.im.callback.ISendCallBack
import com.lorvelix.bigbang.im.model.BaseMsgModel
import com.lorvelix.bigbang.im.model.body.RespBodyModel
import com.lorvelix.bigbang.ui.listener.IMicListener
import com.lorvelix.bigbang.ui.listener.ITaskListener
import com.lorvelix.bigbang.ui.listener.IVChannelListener
import com.lorvelix.bigbang.utils.ToastUtils
import com.lorvelix.common.dialog.CommonFragmentDialog
import com.lorvelix.log.CommonLogger
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class MicLogicHandler(private val mActivity: FragmentActivity, private var mMicBarHandler: MicBarHandler?, private var mChannelId: String,
    private var mMyMicListener: IMicListener?) {

    val TAG: String = "IMLogic#" + javaClass.simpleName

    /**
     * Receives each countdown tick on the main thread; showKickOffTip replaces it with a listener
     * that updates the open dialog.
     */
    var mCountDownListener: ITaskListener? = null
    /**
     * Handle of the running countdown, disposed when a new countdown starts, when an invite is
     * accepted, and in destroy.
     */
    var mJoinMicDisposable: Disposable? = null
    /**
     * Set when a join must wait for the voice channel to be left and re-entered; onExitChannel and
     * onJoinChannel read it.
     */
    private var mPendingJoinMic = false
    /**
     * True while the kick-off countdown runs; tryJoinMic shows the kick-off tip instead of sending
     * a join request while it is set.
     */
    var mPendingKickOff = false
    private val mMicPermissionListener: PermissionResultListener = object : PermissionResultListener {
        override fun onResultSuccess(requestCode: Int) {
            CommonLogger.i(TAG, "request permission, onResultSuccess requestCode=$requestCode")
            // A non-zero request code takes the longer path: exit the voice channel, let
            // onExitChannel rejoin it, then let onJoinChannel call tryJoinMic. Code 0 skips all of
            // this.
            if (requestCode != 0) {
                val roomHandler = SimpleIMManager.getInst().roomHandler
                roomHandler.micController.exitVoiceChannel(false)
                // Set after exitVoiceChannel is called, so the flag is in place only when the exit
                // callback is handled after this call returns.
                mPendingJoinMic = true
            } else {
                tryJoinMic()
            }
        }

        override fun onResultFailed(requestCode: Int, results: IntArray) {
            CommonLogger.e(TAG, "request mic permission failed?")
        }
    }

    /**
     * 首次踢麦倒计时 60秒
     */
    var mCountDown: Long = 60

    /**
     * 设置频道对象
     *
     * @param channelId
     */
    fun setChannel(channelId: String) {
        this.mChannelId = channelId
    }

    fun init() {
        val roomHandler = SimpleIMManager.getInst().roomHandler
        // Without this registration none of the mMicListener callbacks below fire, so no seat,
        // voice or ripple updates reach the mic bar.
        roomHandler.micController.setVChannelListener(mMicListener)
    }

    /**
     * 请求上麦
     */
    fun requestJoinMic() {
        // The permission is not checked here; the event carries mMicPermissionListener, which
        // receives the result and continues the join.
        EventDispatcher.getInstance().postEvent("event_check_permission", PermissionWrapHandler(arrayOf(Manifest.permission.RECORD_AUDIO), mMicPermissionListener))
    }

    fun tryJoinMic() {
        // While a kick-off countdown is running, no request is sent. The user sees the remaining
        // seconds instead.
        if (mPendingKickOff) {
            showKickOffTip()
            return
        }
        // The server request comes first; the mic controller joins the seat only after
        // onSendSuccess.
        SimpleIMManager.getInst().joinVChannel(mChannelId, SimpleIMManager.getInst().roomHandler.isOwner, object : ISendCallBack<Any?> {
            override fun onSendSuccess(msgModel: Any?) {
                CommonLogger.i(TAG, "request join mic success")
                joinMic()
            }

            override fun onSendFailed(msgModel: Any?) {
                CommonLogger.i(TAG, "request join mic failed")
                // A failure shows a dialog only when the callback model carries a RespBodyModel
                // body; any other shape is only logged.
                if (msgModel is BaseMsgModel<*>) {
                    if (msgModel.body is RespBodyModel) {
                        showErrMsgTip((msgModel.body as RespBodyModel).message)
                    }
                }
            }

            override fun onSending(msgModel: Any?, process: Int) {}
        })
    }

    private fun joinMic() {
        val roomHandler = SimpleIMManager.getInst().roomHandler
        roomHandler.micController.joinMic(SimpleIMManager.getInst().roomHandler.isOwner)
    }

    /**
     * 语音频道及麦位状态回调
     */
    private val mMicListener: IVChannelListener = object : IVChannelListener {
        override fun onBgmFailed() {
        }

        override fun onBgmStop() {
        }

        override fun onUserMicOn(uid: String) {
            CommonLogger.i(TAG, "MicBar#onUserMicOn uid=$uid")
            // The UI change is posted to the activity's UI thread because the callback thread is
            // not assumed to be the main thread.
            mActivity.runOnUiThread(Runnable { if (mMicBarHandler != null) mMicBarHandler!!.updateUserVoiceStatus(uid, true) })
        }

        override fun onUserMicOff(uid: String) {
            CommonLogger.i(TAG, "MicBar#onUserMicOff uid=$uid")
            // The ripple update runs on the callback thread, while the voice status update is
            // posted to the UI thread.
            if (mMicBarHandler != null) mMicBarHandler!!.updateRippleState(uid, false)
            mActivity.runOnUiThread(Runnable { if (mMicBarHandler != null) mMicBarHandler!!.updateUserVoiceStatus(uid, false) })
        }

        override fun onJoinChannel(channelId: String) {
            CommonLogger.i(TAG, "MicBar#onJoinChannel channelId=$channelId")
            // Clearing the flag before tryJoinMic makes a later channel join, without a new
            // permission result, trigger no second seat request.
            if (mPendingJoinMic) {
                mPendingJoinMic = false
                tryJoinMic()
            }
        }

        override fun onExitChannel() {
            // The second step of the pending join: once the old channel is left, rejoin the same
            // mChannelId, which leads to onJoinChannel.
            if (mPendingJoinMic) {
                val roomHandler = SimpleIMManager.getInst().roomHandler
                roomHandler.micController.joinVoiceChannel(SimpleIMManager.getInst().myUid, mChannelId)
            }
        }

        override fun onMyMicOn() {
            CommonLogger.i(TAG, "MicBar#onMyMicOn")
            mActivity.runOnUiThread(Runnable {
                if (mMicBarHandler != null) {
                    mMicBarHandler!!.updateMicItem(SimpleIMManager.getInst().myUid, true, true)
                }
                // The outer mic listener is told only after the mic bar item has been updated.
                if (mMyMicListener != null) mMyMicListener!!.onMicOn()
            })
        }

        override fun onMyMicOpen() {
            CommonLogger.i(TAG, "MicBar#onMyMicOpen")
            mActivity.runOnUiThread(Runnable { if (mMicBarHandler != null) mMicBarHandler!!.updateUserVoiceStatus(SimpleIMManager.getInst().myUid, true) })
        }

        override fun onMyMicOff() {
            CommonLogger.i(TAG, "MicBar#onMyMicOff")
            if (mMicBarHandler != null) mMicBarHandler!!.updateRippleState(SimpleIMManager.getInst().myUid, false)
            mActivity.runOnUiThread(Runnable {
                // Turning the mic off keeps my seat when speakerInfo still lists my uid, so
                // updateMicItem gets true as its second argument. Without a room handler,
                // speakerInfo or my uid in it, the second argument is false.
                if (SimpleIMManager.getInst().roomHandler != null && SimpleIMManager.getInst().roomHandler.speakerInfo != null && SimpleIMManager.getInst().roomHandler.speakerInfo.contains(SimpleIMManager.getInst().myUid)) {
                    if (mMicBarHandler != null) {
                        mMicBarHandler!!.updateMicItem(SimpleIMManager.getInst().myUid, true, false)
                    }
                } else {
                    if (mMicBarHandler != null) {
                        mMicBarHandler!!.updateMicItem(SimpleIMManager.getInst().myUid, false, false)
                    }
                }
            })
        }

        override fun onMicVoiceOn(uid: String) {
            CommonLogger.i(TAG, "MicBar#onMicVoiceOn uid=$uid")
            mActivity.runOnUiThread(Runnable { if (mMicBarHandler != null) mMicBarHandler!!.updateUserVoiceStatus(uid, true) })
        }

        override fun onMicVoiceOff(uid: String) {
            CommonLogger.i(TAG, "MicBar#onMicVoiceOff uid=$uid")
            mActivity.runOnUiThread(Runnable { if (mMicBarHandler != null) mMicBarHandler!!.updateUserVoiceStatus(uid, false) })
            if (mMicBarHandler != null) mMicBarHandler!!.updateRippleState(uid, false)
        }

        override fun onMicVoiceLevel(uid: String, level: Int) {
            // Level events with an empty uid are dropped because there is no mic bar item to
            // update.
            if (TextUtils.isEmpty(uid)) return
            // The ripple turns on only above level 1, so levels 0 and 1 turn it off and level 2
            // turns it on.
            if (level > 1) {
                if (mMicBarHandler != null) mMicBarHandler!!.updateRippleState(uid, true)
            } else {
                if (mMicBarHandler != null) mMicBarHandler!!.updateRippleState(uid, false)
            }
        }

        override fun onMyMicVoiceLevel(level: Int) {
            // Same threshold as onMicVoiceLevel, applied to my own uid.
            if (level > 1) {
                if (mMicBarHandler != null) mMicBarHandler!!.updateRippleState(SimpleIMManager.getInst().myUid, true)
            } else {
                if (mMicBarHandler != null) mMicBarHandler!!.updateRippleState(SimpleIMManager.getInst().myUid, false)
            }
        }
    }

    fun requestOpenMic() {
        val roomHandler = SimpleIMManager.getInst().roomHandler
        if (roomHandler != null) {
            // Both the room handler and the mic controller may be missing; in that case nothing
            // happens.
            roomHandler.micController?.openMic()
        }
    }

    /**
     * 静音麦
     */
    fun requestMicMute() {
        val roomHandler = SimpleIMManager.getInst().roomHandler
        if (roomHandler != null) {
            roomHandler.micController?.muteMic()
        }
    }

    fun requestJoinChannel() {
        val roomHandler = SimpleIMManager.getInst().roomHandler
        // Unlike requestOpenMic, this call does not null-check the room handler or the mic
        // controller.
        roomHandler.micController.joinVoiceChannel(SimpleIMManager.getInst().myUid, mChannelId)
    }

    /**
     * 开始踢麦倒计时
     */
    fun startJoinMicPending() {
        // Restarting disposes the old timer first, so two timers never decrement mCountDown
        // together.
        mJoinMicDisposable?.dispose()
        mPendingKickOff = true
        mCountDown = 60
        // Each run waits one second and emits once, and repeat(60) runs it 60 times in total.
        // mCountDown therefore goes 60, 59, and so on down to 0 after about 60 seconds.
        mJoinMicDisposable = Observable.just(true).delay(1, TimeUnit.SECONDS).
        subscribeOn(Schedulers.io()).
        doOnNext(Consumer<Boolean> {
            // The decrement happens only while the countdown is pending; once acceptVoiceInvite
            // clears the flag, any later ticks leave the value unchanged.
            if (mPendingKickOff) {
                mCountDown--
            }
        }).
        repeat(60).
        observeOn(AndroidSchedulers.mainThread()).
        subscribe(Consumer { if (mCountDown <= 0) mPendingKickOff = false
            mCountDownListener?.onTick(mCountDown) })
    }

    private fun showKickOffTip() {
        val builder = CommonFragmentDialog.Builder()
        val view = CommonViewUtils.newInstance(mActivity, R.layout.layout_kickoff_mic_tip)
        val tvMsg = view.findViewById<TextView>(R.id.tv_msg)
        tvMsg?.text = mActivity.resources.getString(R.string.txt_voice_kickoff_warn)
        val tvCountdown = view.findViewById<TextView>(R.id.tv_countdown_time)
        // Shows the seconds left when the dialog opens; later values come through the listener set
        // below.
        tvCountdown?.text = mActivity.resources.getString(R.string.format_seconds, mCountDown)
        builder.setContentView(view)
        builder.setRightButton(R.string.txt_ok, null)
        val dialog = builder.build()
        dialog.show(mActivity)
        // Replaces any earlier tick listener, so only the most recently shown tip dialog keeps
        // counting.
        mCountDownListener = object : ITaskListener {
            override fun onTick(time: Any) {
                if (time is Long) {
                    val timeInt = time.toInt()
                    val tv = view.findViewById<TextView>(R.id.tv_countdown_time)
                    tv?.text = mActivity.resources.getString(R.string.format_seconds, timeInt)
                    // At 0 the dialog stays one more second, showing the final value, before it
                    // closes.
                    if (timeInt <= 0) {
                        tv?.postDelayed({ dialog?.dismiss() }, 1000)
                    }
                }
            }
        }
    }

    private fun showErrMsgTip(tip: String) {
        // An empty server message shows no dialog.
        if (TextUtils.isEmpty(tip)) return
        val builder = CommonFragmentDialog.Builder()
        builder.setContent(tip)
        builder.setCancelOutSide(false)
        builder.setRightButton(R.string.txt_ok, null)
        val dialog = builder.build()
        dialog.show(mActivity)
    }

    /**
     * 申请离开麦位
     */
    fun requestExitMic(uid: String) {
        // Leaving my own seat first asks the server and calls the mic controller only on success.
        // Any other uid is a kick, which only the owner may send.
        if (TextUtils.equals(SimpleIMManager.getInst().myUid, uid)) { //自己下麦
            SimpleIMManager.getInst().exitVChannel(object : ISendCallBack<Any?> {
                override fun onSendSuccess(msgModel: Any?) {
                    exitMic()
                }

                override fun onSendFailed(msgModel: Any?) {
                    if (msgModel is BaseMsgModel<*>) {
                        if (msgModel.body is RespBodyModel) {
                            // A failed self-exit shows the server message as a toast, not a
                            // dialog.
                            ToastUtils.show((msgModel.body as RespBodyModel).message)
                        }
                    }
                }

                override fun onSending(msgModel: Any?, process: Int) {}
            })
        } else { //踢人下麦
            // For non-owners the request for another uid is silently ignored.
            if (SimpleIMManager.getInst().roomHandler.isOwner) {
                requestKickOffVoice(uid)
            }
        }
    }

    private fun exitMic() {
        val roomHandler = SimpleIMManager.getInst().roomHandler
        roomHandler.micController?.exitMic()
    }

    fun exitVoiceChannel() {
        val roomHandler = SimpleIMManager.getInst().roomHandler
        if (roomHandler != null) {
            // Passes true, while the permission path passes false when it leaves the channel
            // before rejoining.
            roomHandler.micController?.exitVoiceChannel(true)
        }
    }

    fun requestKickOffVoice(uid: String) {
        SimpleIMManager.getInst().kickOffVoice(uid, object : ISendCallBack<Any?> {
            override fun onSendSuccess(msgModel: Any?) {}
            override fun onSendFailed(msgModel: Any?) {}
            override fun onSending(msgModel: Any?, process: Int) {}
        })
    }

    fun requestMicInvite(uid: String) {
        SimpleIMManager.getInst().inviteVoice(uid, object : ISendCallBack<Any?> {
            override fun onSending(msgModel: Any?, process: Int) {}

            override fun onSendSuccess(msgModel: Any?) {
                // Only success gives feedback; a failed invite shows nothing.
                ToastUtils.show(R.string.txt_tip_invite_mic, R.mipmap.ic_toast_success)
            }
            override fun onSendFailed(msgModel: Any?) {}
        })
    }

    fun acceptVoiceInvite() {
        // Accepting an invite ends any kick-off countdown early, so the join flow is not blocked
        // by the tip.
        if (mPendingKickOff) {
            mPendingKickOff = false
            mJoinMicDisposable?.dispose()
        }
        requestJoinMic()
    }

    fun refuseVoiceInvite() {
        SimpleIMManager.getInst().refuseVoice(object : ISendCallBack<Any?> {
            override fun onSendSuccess(msgModel: Any?) {}
            override fun onSendFailed(msgModel: Any?) {}
            override fun onSending(msgModel: Any?, process: Int) {}
        })
    }

    fun destroy() {
        // Stops further ticks, so neither mCountDown nor mCountDownListener changes after destroy.
        mJoinMicDisposable?.dispose()
        mJoinMicDisposable = null
    }
}

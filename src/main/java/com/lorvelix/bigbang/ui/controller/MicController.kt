/*
 * Wraps the YouMe voice engine's static api for a voice room. It covers joining and leaving a
 * channel, taking and leaving a mic seat, muting, background music and kicking users. Engine
 * events reach one callback object, registered when the controller is built, and handleYouMeEvent
 * routes them by number. From there they go to a weakly held IVChannelListener and, for some
 * events, to EventDispatcher as named events. Three flags track the local seat: joinMic sets it,
 * muteMic marks a manual mute, and exitMic marks an exit that the next mic-off event completes.
 */
package com.lorvelix.bigbang.ui.controller

import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.ui.listener.IMicController
import com.lorvelix.bigbang.ui.listener.IVChannelListener
import com.lorvelix.log.CommonLogger
import com.youme.voiceengine.MemberChange
import com.youme.voiceengine.YouMeCallBackInterface
import com.youme.voiceengine.api

import java.lang.ref.WeakReference

class MicController : IMicController {

    private val TAG = "IMLogic#" + javaClass.simpleName

    private var mJoinMicStatus = false // 加入麦克风状态
    private var mMuteMicStatus = false // 禁麦状态，针对支持手动禁麦
    /**
     * Set by exitMic and reset by joinMic; notifyMicOff clears it together with mJoinMicStatus
     * when it finishes the exit.
     */
    private var mExitingMic = false // 正在退出麦克风标识
    /**
     * Held weakly so this controller does not keep the listener alive; each forward goes through
     * get() and is dropped when no listener is set or it has been collected.
     */
    var mMicListener : WeakReference<IVChannelListener>? = null

    /**
     * Only onEvent drives state and listeners; the other three callbacks just log.
     */
    private val mYouMeEventListener = object : YouMeCallBackInterface{
        override fun onMemberChange(channelID: String, changeList: Array<out MemberChange>, b: Boolean) {
            CommonLogger.i(TAG, "onMemberChange channelID=$channelID, changeList=${changeList.size}, b=$b")
        }

        override fun onBroadcast(youMeBroadcastType: Int, channelID: String, param1: String, param2: String, content: String) {
            CommonLogger.i(TAG, "onBroadcast youMeBroadcastType=$youMeBroadcastType, channelID=$channelID, param1=$param1, param2=$param2, content=$content")
        }

        override fun onRequestRestAPI(requestID: Int, errorCode: Int, queryParam: String, resultJsonStr: String) {
            CommonLogger.i(TAG, "onRequestRestAPI requestID=$requestID, errorCode=$errorCode, queryParam=$queryParam, resultJsonStr=$resultJsonStr")
        }

        override fun onEvent(eventType: Int, errorCode: Int, channelID: String, param: Any) {
            // 屏蔽部分音量回调日志
            if (eventType != 22
                    && eventType != 66) {
                // Events 22 and 66 carry volume levels and arrive often once level callbacks are
                // enabled on join, so they skip this log but still reach the handler below.
                CommonLogger.i(TAG, "onEvent eventType=$eventType, errorCode=$errorCode, channelID=$channelID, param=$param")
            }
            handleYouMeEvent(eventType, errorCode, channelID, param)
        }
    }

    /**
     * Unlisted event numbers are ignored. For events carrying a user id, param is cast to String,
     * so a null or non-String param throws here. Events 16 and 23 both mean a remote mic on, and
     * 17 and 24 both mean off. For volume events 66 and 22, the level is taken from errorCode.
     */
    private fun handleYouMeEvent(eventType : Int, errorCode: Int, channelID: String, param: Any?) {
        when (eventType) {
            // 语音部分
            2 -> handleJoinChannelSuccess(param as String, channelID)
            5 -> handleExitChannelSuccess()
            // 对方音量回调
            66 -> notifyMicVoiceLevel(param as String, errorCode)
            // 远端麦克风
            16 -> notifyOtherMicOn(param as String)
            17 -> notifyOtherMicOff(param as String)
            23 -> notifyOtherMicOn(param as String)
            24 -> notifyOtherMicOff(param as String)
            // 远端语音
            20 -> notifyMicVoiceOn(param as String)
            21 -> notifyMicVoiceOff(param as String)
            // BGM
            12 -> Unit
            13 -> notifyBgmStop()
            14 -> notifyBgmFailed()
            // 本地音量
            22 -> notifyMyMicVoiceLevel(errorCode)
            29 -> notifyMicOn()
            30 -> notifyMicOff()
            31 -> onMySpeakerOn()
        }
    }

    init {
        api.SetCallback(mYouMeEventListener)
    }

    /**
     * 语音频道加入成功
     */
    private fun handleJoinChannelSuccess(userId: String, channelId: String) {
        CommonLogger.i(TAG, "handleJoinChannelSuccess userId=$userId, channelId=${channelId}")
        // Unmutes the speaker, then turns on auto send, the local and remote level callbacks and
        // headset monitoring before anyone is told of the join.
        requestSpeakerStatus(true)

        api.setAutoSendStatus(true) // 自动发送音频数据
        api.setMicLevelCallback(5) // 自己说话音量回调
        api.setFarendVoiceLevelCallback(5) // 对方说话音量回调
        api.setVadCallbackEnabled(false) // 关闭远端用户说话状态回调
        api.setHeadsetMonitorOn(true) // 打开耳机监听功能

        notifyJoinSuccess(channelId)
    }

    /**
     * 语音频道退出成功
     */
    private fun handleExitChannelSuccess() {
        CommonLogger.i(TAG, "handleExitChannelSuccess")
        notifyExitSuccess()
    }

    /**
     * 推送自己是免提还是外放
     */
    private fun onMySpeakerOn() {
        CommonLogger.i(TAG, "onMySpeakerOn")
    }

    /**
     * 频道加入成功
     */
    private fun notifyJoinSuccess(channelId: String) {
        CommonLogger.i(TAG, "notifyJoinSuccess channelId=$channelId")
        mMicListener?.get()?.onJoinChannel(channelId)

        // The channel id is the event payload, so subscribers can tell which channel was joined.
        EventDispatcher.getInstance().postEvent("event_channel_join_success", channelId)
    }

    /**
     * 退出成功
     */
    private fun notifyExitSuccess() {
        CommonLogger.i(TAG, "notifyExitSuccess")
        mMicListener?.get()?.onExitChannel()
    }

    /**
     * 麦克风打开
     */
    private fun notifyMicOn() {
        CommonLogger.i(TAG, "notifyMicOn")
        // Mic-on events count only while holding a seat. After muteMic this is an unmute: it posts
        // event_open_mic, clears the mute flag and tells the listener. Otherwise it only posts
        // event_open_mic_suc, since joinMic has already called onMyMicOn.
        if (mJoinMicStatus) {
            if (mMuteMicStatus) {
                EventDispatcher.getInstance().postEvent("event_open_mic", null)
                mMuteMicStatus = false
                mMicListener?.get()?.onMyMicOpen()
            } else {

                EventDispatcher.getInstance().postEvent("event_open_mic_suc", null)
            }
        }
    }

    /**
     * 麦克风禁麦
     */
    private fun notifyMicOff() {
        CommonLogger.i(TAG, "notifyMicOff")
        // The listener hears every mic-off, seat or not. With a seat, a pending exit from exitMic
        // ends here by clearing both flags; any other mic-off is reported as event_mute_mic.
        mMicListener?.get()?.onMyMicOff()
        if (mJoinMicStatus) {
            if (mExitingMic) {
                mExitingMic = false
                mJoinMicStatus = false
            } else {

                EventDispatcher.getInstance().postEvent("event_mute_mic", null)
            }
        }
    }

    /**
     * 其他麦上人打开
     */
    private fun notifyOtherMicOn(uid: String) {
        CommonLogger.i(TAG, "notifyOtherMicOn uid=$uid")
        mMicListener?.get()?.onUserMicOn(uid)
    }

    /**
     * 其他麦上人禁麦
     */
    private fun notifyOtherMicOff(uid: String) {
        CommonLogger.i(TAG, "notifyOtherMicOff uid=$uid")
        mMicListener?.get()?.onUserMicOff(uid)
    }

    /**
     * 其他人说话
     */
    private fun notifyMicVoiceOn(uid: String) {
        CommonLogger.i(TAG, "notifyMicVoiceOn uid=$uid")
        mMicListener?.get()?.onMicVoiceOn(uid)
    }

    /**
     * 其他人说话完毕
     */
    private fun notifyMicVoiceOff(uid: String) {
        CommonLogger.i(TAG, "notifyMicVoiceOff uid=$uid")
        mMicListener?.get()?.onMicVoiceOff(uid)
    }

    /**
     * 其他人麦上的音量
     */
    private var mNotifyMicLevelTime = System.currentTimeMillis();
    private fun notifyMicVoiceLevel(uid: String, level : Int) {
        val currentTime = System.currentTimeMillis();
        if (currentTime - mNotifyMicLevelTime > 500) {
            mMicListener?.get()?.onMicVoiceLevel(uid, level)
            mNotifyMicLevelTime = currentTime;
        }
    }

    /**
     * 背景音乐停止
     */
    private fun notifyBgmStop() {
        CommonLogger.i(TAG, "notifyBgmStop")
        mMicListener?.get()?.onBgmStop()
    }

    /**
     * 背景音乐播放失败
     */
    private fun notifyBgmFailed() {
        CommonLogger.i(TAG, "notifyBgmFailed")
        mMicListener?.get()?.onBgmFailed()
    }

    /**
     * 本地麦克风声音大小
     */
    private var mNotifyMyMicLevelTime = System.currentTimeMillis();
    private fun notifyMyMicVoiceLevel(level : Int) {
        val currentTime = System.currentTimeMillis();
        if (currentTime - mNotifyMyMicLevelTime > 500) {
            mMicListener?.get()?.onMyMicVoiceLevel(level)
            mNotifyMyMicLevelTime = currentTime;
        }
    }

    override fun setVChannelListener(listener: IVChannelListener) {
        mMicListener = WeakReference(listener)
    }

    override fun isJoinVoiceChannel(channelId: String): Boolean {
        return api.isInChannel(channelId)
    }

    override fun joinVoiceChannel(myUid: String, channelId: String) {
        CommonLogger.i(TAG, "joinVoiceChannel myUId=$myUid, channelId=$channelId")
        // Already in the channel means no second join and no audio mode change.
        if (api.isInChannel(channelId)) {
            return
        }
        api.joinChannelSingleMode(myUid, channelId, 1)
        api.setChannelAudioMode(0)
    }

    override fun exitVoiceChannel(isManual: Boolean) {
        CommonLogger.i(TAG, "exitVoiceChannel isManual=$isManual")
        // Leaves every channel. Only the seat flag is cleared here; the mute and exiting flags
        // stay until reset or the next joinMic.
        api.leaveChannelAll()

        mJoinMicStatus = false
    }

    override fun pauseVoiceChannel() {
        api.pauseChannel()
    }

    override fun resumeVoiceChannel() {
        api.resumeChannel()
    }

    override fun isJoinMic(): Boolean {
        return mJoinMicStatus
    }

    override fun joinMic(isOwner: Boolean) {
        CommonLogger.i(TAG, "joinMic isOwner=$isOwner")

        // 房主与普通上麦者使用不同的角色
        if (isOwner) {
            // isOnMic checks for the same two roles, 5 for the owner and 6 otherwise.
            api.setUserRole(5)
        } else {
            api.setUserRole(6)
        }

        requestMicStatus(true)

        EventDispatcher.getInstance().postEvent("event_join_mic", null)
        mMicListener?.get()?.onMyMicOn()

        // The seat flag is set after the listener and EventDispatcher are told. Clearing
        // mExitingMic keeps an unfinished earlier exit from closing this seat on the next mic-off.
        mJoinMicStatus = true
        mExitingMic = false
    }

    override fun exitMic() {
        CommonLogger.i(TAG, "exitMic")
        api.setUserRole(1)

        requestMicStatus(false)

        EventDispatcher.getInstance().postEvent("event_exit_mic", null)
        mMicListener?.get()?.onMyMicOff()

        // mJoinMicStatus stays true until notifyMicOff sees this flag, so openMic and muteMic
        // still pass their guard until that event arrives.
        mExitingMic = true
    }

    override fun isOnMic(): Boolean {
        CommonLogger.i(TAG, "isOnMic")
        val role = api.getUserRole()
        // Owner status is read from SimpleIMManager on each call. It is compared with the role
        // joinMic would have set for this user.
        if (SimpleIMManager.getInst().roomHandler.isOwner()) {
            return role == 5
        } else {
            return role == 6
        }
    }

    override fun openMic() {
        CommonLogger.i(TAG, "openMic")
        // Without a seat the call is logged as an error and the mic is left alone.
        if (!mJoinMicStatus) {
            CommonLogger.e(TAG, "open mic before join mic")
            return
        }
        requestMicStatus(true)
    }

    override fun muteMic() {
        CommonLogger.i(TAG, "muteMic")
        if (!mJoinMicStatus) {
            CommonLogger.e(TAG, "close mic before join mic")
            return
        }
        requestMicStatus(false)
        // Set after muting so notifyMicOn can tell an unmute apart from a first open.
        mMuteMicStatus = true
    }

    override fun playBackgroundMusic(path: String, repeat: Boolean) {
        api.playBackgroundMusic(path, repeat)
    }

    override fun pauseBackgroundMusic() {
        api.pauseBackgroundMusic()
    }

    override fun resumeBackgroundMusic() {
        api.resumeBackgroundMusic()
    }

    override fun stopBackgroundMusic() {
    }

    override fun kickUser(uid: String, channelId: String, timeForbid: Int) {
        api.kickOtherFromChannel(uid, channelId, timeForbid)
    }

    override fun reset() {
        // All three flags are cleared first, so later mic events from this session only reach the
        // listener.
        mJoinMicStatus = false
        mMuteMicStatus = false
        mExitingMic = false
        exitVoiceChannel(true)
    }

    /**
     * 设置麦克风状态
     *
     * @param flag    true 打开 ，false禁麦
     */
    private fun requestMicStatus(flag: Boolean) {
        CommonLogger.i(TAG, "requestMicStatus flag=$flag")
        // The engine takes a mute flag, so the value is inverted: true here unmutes.
        api.setMicrophoneMute(!flag)
    }

    /**
     * 设置扬声器状态
     *
     * @param flag    true 打开 ，false 关闭
     */
    private fun requestSpeakerStatus(flag: Boolean) {
        CommonLogger.i(TAG, "requestSpeakerStatus flag=$flag")
        // Same inversion as requestMicStatus; true unmutes the speaker.
        api.setSpeakerMute(!flag)
    }
}

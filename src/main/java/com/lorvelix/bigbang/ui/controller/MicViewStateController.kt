package com.lorvelix.bigbang.ui.controller

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.widget.TextView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.ui.listener.IMicRequestListener
import com.lorvelix.log.CommonLogger
import com.lorvelix.utils.SystemTool

class MicViewStateController {

    var mState: String? = "event_exit_mic"
    var mMicListener: IMicRequestListener? = null
    var mic: TextView?=null
    var enableState: Int = 0
    var joinMicListener: EventDispatcher.ObserverListener = object : EventDispatcher.ObserverListener {
        override fun callback(event: String?, `object`: Any?) {
            handleMicEvent(event)
        }
    }

    var openMicListener: EventDispatcher.ObserverListener = object : EventDispatcher.ObserverListener {
        override fun callback(event: String?, `object`: Any?) {
            handleMicEvent(event)
        }
    }

    var muteMicListener: EventDispatcher.ObserverListener = object : EventDispatcher.ObserverListener {
        override fun callback(event: String?, `object`: Any?) {
            handleMicEvent(event)
        }
    }

    var exitMicListener: EventDispatcher.ObserverListener = object : EventDispatcher.ObserverListener {
        override fun callback(event: String?, `object`: Any?) {
            handleMicEvent(event)
        }
    }

    var joinChannelListener: EventDispatcher.ObserverListener = object : EventDispatcher.ObserverListener {
        override fun callback(event: String?, `object`: Any?) {
            handleMicShow()
        }
    }

    fun handleMicEvent(event: String?) {
        if (mState == "event_exit_mic" && (event == "event_open_mic" || event == "event_mute_mic")) return
        mState = event
        mic?.let {
            // Already shown as an icon: switch it without the slide animation
            if ((mState=="event_open_mic"||mState=="event_mute_mic") && it.text!="上麦") {
                handleMicState()
                return
            }
            ObjectAnimator.ofFloat(
                    mic,
                    View.TRANSLATION_X,
                    0f,
                    -300f)
                    .setDuration(200).let {
                        it.repeatMode = ValueAnimator.REVERSE
                        it.repeatCount = 1
                        it.addListener(object : Animator.AnimatorListener{
                            override fun onAnimationRepeat(p0: Animator?) {
                                handleMicState()
                            }

                            override fun onAnimationCancel(p0: Animator?) {}
                            override fun onAnimationEnd(p0: Animator?) {}

                            override fun onAnimationStart(p0: Animator?) {}

                        })
                        it.start()
            }
        }

    }

    fun handleMicState(){
        when (mState) {
            "event_join_mic" -> handleMic(R.mipmap.ic_chat_input_mic_open)
            "event_open_mic" -> handleMic(R.mipmap.ic_chat_input_mic_open)
            "event_mute_mic" -> handleMic(R.mipmap.ic_chat_input_mic_off)
            "event_exit_mic" -> handleMic(-1)
        }
    }

    private fun handleMic(res: Int) {
        CommonLogger.d("====handleMic$res")
        if (res == -1) {
            mic?.setText(R.string.txt_input_mic)
            mic?.layoutParams?.width= mic?.context?.let { SystemTool.dip2px(it, 62f) }?: 0
            if(enableState!=0) mic?.setBackgroundResource(R.mipmap.ic_bg_mic_idle_enable)
            else mic?.setBackgroundResource(R.mipmap.ic_bg_mic_idle)
        } else {
            mic?.setText("")
            mic?.layoutParams?.width= mic?.context?.let { SystemTool.dip2px(it, 37f) }?: 0
            mic?.setBackgroundResource(res)
        }
    }

    fun handleState() {
        when (mState) {
            "event_mute_mic" -> mMicListener?.requestMicOpen()
            "event_open_mic" , "event_join_mic" -> mMicListener?.requestMicMute()
            else -> mMicListener?.requestMicJoin()
        }
    }

    fun handleMicEnableState(state: Int) {
        enableState = state
        if(mState == "event_exit_mic"){
            if(enableState!=0) mic?.setBackgroundResource(R.mipmap.ic_bg_mic_idle_enable)
            else mic?.setBackgroundResource(R.mipmap.ic_bg_mic_idle)
        }
    }

    init {
        EventDispatcher.getInstance().observerForever("event_join_mic", joinMicListener)
        EventDispatcher.getInstance().observerForever("event_open_mic", openMicListener)
        EventDispatcher.getInstance().observerForever("event_mute_mic", muteMicListener)
        EventDispatcher.getInstance().observerForever("event_exit_mic", exitMicListener)
        EventDispatcher.getInstance().observerForever("event_channel_join_success", joinChannelListener)
    }

    fun onDestroy(){
        EventDispatcher.getInstance().removeObserver("event_join_mic", joinMicListener)
        EventDispatcher.getInstance().removeObserver("event_open_mic", openMicListener)
        EventDispatcher.getInstance().removeObserver("event_mute_mic", muteMicListener)
        EventDispatcher.getInstance().removeObserver("event_exit_mic", exitMicListener)
        EventDispatcher.getInstance().removeObserver("event_channel_join_success", joinChannelListener)
    }

    private fun handleMicShow(){
        mic?:return
        if (mic?.visibility == View.GONE) {
            mic?.visibility = View.VISIBLE
        }
        handleMicState()
    }

    fun setMicView(view: TextView) {
        SimpleIMManager.getInst()?.roomHandler?.groupLiveInfo?.channel_status?.let { enableState = it.toInt() }
        mic = view
        if (SimpleIMManager.getInst().roomHandler.micController.isJoinMic()) {
            handleMicShow()
        }
    }
}

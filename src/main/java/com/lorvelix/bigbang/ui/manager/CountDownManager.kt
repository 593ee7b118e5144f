/*
 * Runs a shared countdown from 60 on a Handler, one tick per second, and reports each remaining
 * value to the most recently registered listener. The count lives in the companion, so it persists
 * between calls. getCountDown starts ticking only when the count is back at 60; otherwise it just
 * swaps the listener and returns the current value.
 */
package com.lorvelix.bigbang.ui.manager

import android.os.Handler
import android.os.Message

/**
 * 倒计时
 */
class CountDownManager {


    var mTimeListener: CountDownListener? = null

    var mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 1) {
                // Reaching 0 resets the count to 60 and stops the ticks. The listener therefore
                // hears 59 down to 0, and then 60.
                if (mDownTime == 0) {
                    mDownTime = 60
                    removeCallback()
                } else {
                    --mDownTime
                    sendEmptyMessageDelayed(1, 1000)
                }
                if (null != mTimeListener) {
                    mTimeListener?.backCountDown(mDownTime)
                }
            }
        }
    }

    fun getCountDown(listener: CountDownListener): Int {

        mTimeListener = listener
        if (mDownTime == 60) {
            // Clears any stray message first so only one tick chain runs.
            removeCallback()
            mHandler.sendEmptyMessage(1)
        }
        return mDownTime
    }


    fun removeCallback() {
        mHandler.removeCallbacksAndMessages(null) // remove all cb and msg
    }


    /**
     * 倒计时的回调接口
     */
    interface CountDownListener {

        /**
         * 返回倒计时的时间
         * @param countDownTime 倒计时的时间
         */
        fun backCountDown(countDownTime: Int)
    }

    companion object {

        var mDownTime = 60

        @get:JvmName("instance")

        val instance: CountDownManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { CountDownManager() }
        @JvmStatic fun getInstance() = instance
    }
}

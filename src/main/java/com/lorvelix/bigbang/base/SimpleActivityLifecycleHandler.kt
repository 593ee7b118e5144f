/*
 * Counts started activities to notice when the whole app leaves or returns to the screen, and
 * switches the IM service mode on each of those transitions. The counter and the background flag
 * are shared by the start and stop callbacks; the other callbacks only log or do nothing.
 */
package com.lorvelix.bigbang.base

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.log.CommonLogger

/**
 * 判断app是前台还是后台，通过im服务推送消息
 */
class SimpleActivityLifecycleHandler : Application.ActivityLifecycleCallbacks {
    private var mActiveCount = 0
    /**
     * False at launch, so the first activity start does not trigger the IM call; only a return
     * after the count reached zero does.
     */
    private var mPrevBackground = false
    val TAG = this.javaClass.simpleName

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity?) {
        CommonLogger.i(TAG, "onActivityStarted " + activity?.javaClass?.simpleName)
        // Counting start and stop keeps the count above zero while one activity replaces another,
        // since Android starts the new one before stopping the old.
        mActiveCount++
        if (mActiveCount == 1 && mPrevBackground) {
            //app back in foreground
            SimpleIMManager.getInst().runIMServiceBackground()
            mPrevBackground = false
        }
    }

    override fun onActivityResumed(activity: Activity?) {
        CommonLogger.i(TAG, "onActivityResumed " + activity?.javaClass?.simpleName)
    }

    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity?) {
        CommonLogger.e(TAG, "onActivityStopped " + activity?.javaClass?.simpleName)
        mActiveCount--
        if (mActiveCount == 0) {
            //app went to background
            SimpleIMManager.getInst().runIMServiceForeground()
            mPrevBackground = true
        }
    }

    override fun onActivitySaveInstanceState(
        activity: Activity, outState: Bundle
    ) {
    }

    override fun onActivityDestroyed(activity: Activity?) {
        CommonLogger.e(TAG, "onActivityDestroyed " + activity?.javaClass?.simpleName)
    }
}

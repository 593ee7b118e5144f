/*
 * Tracks whether a tab controller is shown and when it was last hidden or stopped, so it can tell
 * if its data has gone stale. When the tab is selected, or when the activity resumes after a stop
 * while the tab is visible, the time since that moment is compared with expireTime() to set the
 * expiry flag. onUserVisibleHint is then called, and subclasses read isExpire() there.
 */
package com.lorvelix.bigbang.ui.controller

import android.app.Activity

import com.lorvelix.bigbang.ui.listener.ITabSelect
import com.lorvelix.log.CommonLogger

abstract class BaseTabViewController(activity: Activity) : BaseViewController(activity), ITabSelect {
    var isVisible = false
    /**
     * Starts at 0, so the first selection always counts as expired because the current epoch
     * millis far exceed 600000.
     */
    var time: Long = 0
    var isStoped = false
    private var isExpire = false
    fun isExpire() = isExpire

    override fun onTabSelect(isSelect: Boolean) {
        // Selecting always passes, even when already visible, while deselecting passes only if the
        // tab is currently visible. For example, a tab hidden at t and reselected at t+660000 ms
        // gives 660000 > 600000, so it is expired.
        if (isSelect || isSelect != isVisible) {
            if (isSelect) {
                //todo 判断使用缓存数据还是刷新数据
                isExpire = (System.currentTimeMillis() - time > expireTime())
            } else {
                time = System.currentTimeMillis()
            }
            isVisible = isSelect
            onUserVisibleHint(isVisible)
        }
    }

    override fun onResume() {
        CommonLogger.d("isVisibleToUser==" + javaClass.name)
        // The first resume is skipped because isStoped is still false, and only a visible tab
        // returning from onStop is rechecked.
        if (isVisible && isStoped) {
            //todo 判断使用缓存数据还是刷新数据
            isExpire = (System.currentTimeMillis() - time > expireTime())
            onUserVisibleHint(isVisible)
        }
        isStoped = false
    }

    override fun onStop() {
        super.onStop()
        isStoped = true
        if (isVisible) {
            // Only a visible tab restarts its timer, so a hidden tab keeps the time it was
            // deselected.
            time = System.currentTimeMillis()
        }
    }

    abstract fun onUserVisibleHint(isVisibleToUser: Boolean)

    open fun expireTime(): Long {
        return refreshTime
    }

    companion object {
        const val refreshTime = 10 * 60 * 1000L //10 分钟有效
    }
}

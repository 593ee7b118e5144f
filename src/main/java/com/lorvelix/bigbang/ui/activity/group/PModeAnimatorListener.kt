/*
 * An animator listener for GroupChatActivity. When the animation ends or is cancelled, it applies
 * the P-mode list change with the given top value and then posts the P-mode show animation. Unlike
 * the normal-mode listener, it leaves the refresh layout's alpha unchanged.
 */
package com.lorvelix.bigbang.ui.activity.group

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.lorvelix.bigbang.R

/**
 * top is stored once and passed to performPModeMsgListChange on either callback.
 */
class PModeAnimatorListener(val activity: GroupChatActivity, val top: Int) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator?) {
        activity.performPModeMsgListChange(top)
        // 下一帧执行列表显示动画
        activity.findViewById<SwipeRefreshLayout>(R.id.layout_refresh).post {
            activity.animateMsgListShowPMode()
        }
    }

    override fun onAnimationCancel(animation: Animator?) {
        activity.performPModeMsgListChange(top)
        // 下一帧执行列表显示动画
        activity.findViewById<SwipeRefreshLayout>(R.id.layout_refresh).post {
            activity.animateMsgListShowPMode()
        }
    }
}

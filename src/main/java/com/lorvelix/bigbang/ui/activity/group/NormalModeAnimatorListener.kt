/*
 * An animator listener for GroupChatActivity. When the animation ends or is cancelled, it switches
 * the message list to normal mode and restores the refresh layout's alpha to 1. It then posts the
 * normal-mode show animation. Both callbacks do the same thing, so a cancelled animation leaves
 * the same state as a finished one.
 */
package com.lorvelix.bigbang.ui.activity.group

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.lorvelix.bigbang.R

class NormalModeAnimatorListener(val activity: GroupChatActivity) : AnimatorListenerAdapter() {
    override fun onAnimationCancel(animation: Animator?) {
        // The list change runs before the show animation is posted.
        activity.performNormalMsgListChange()

        // 正常布局alpha为1
        activity.findViewById<SwipeRefreshLayout>(R.id.layout_refresh).alpha = 1f
        // 下一帧执行列表显示动画
        activity.findViewById<SwipeRefreshLayout>(R.id.layout_refresh).post {
            activity.animateMsgListShowNormal()
        }
    }

    override fun onAnimationEnd(animation: Animator?) {
            activity.performNormalMsgListChange()

            // 正常布局alpha为1
            activity.findViewById<SwipeRefreshLayout>(R.id.layout_refresh).alpha = 1f
            // 下一帧执行列表显示动画
            activity.findViewById<SwipeRefreshLayout>(R.id.layout_refresh).post {
                activity.animateMsgListShowNormal()
            }
    }
}

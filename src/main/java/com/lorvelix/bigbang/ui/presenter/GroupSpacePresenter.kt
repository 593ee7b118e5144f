/*
 * Shows a short popup for each new message in the current group. The constructor subscribes to
 * new-group-message events and keeps only SimpleMsgModel messages addressed to the room handler's
 * current group, passing them to showMsg. Each message fills the widget_msg_pop view with text and
 * the sender's avatar, slides the popup in, and schedules a hide two seconds later. mHideMsgPop
 * records whether the popup is hidden, and mHideDisposable holds the pending auto-hide so a newer
 * message can cancel it.
 */
package com.lorvelix.bigbang.ui.presenter

import android.text.TextUtils
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.presenter.BasePresenter
import com.lorvelix.bigbang.common.extension.loadCImgByDeftBorder
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.im.callback.IUserInfoCallback
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel
import com.lorvelix.bigbang.im.database.model.SimpleUserModel
import com.lorvelix.bigbang.ui.view.RoundImageView
import com.growingio.android.sdk.autoburry.VdsAgent

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class GroupSpacePresenter(private val mActivity: FragmentActivity) : BasePresenter(mActivity as android.app.Activity) {

    val TAG = "IMLogic#Mic" + this.javaClass.simpleName
    /**
     * True while the popup is hidden; startHidePending clears it and hideMsg sets it again.
     */
    private var mHideMsgPop: Boolean = true
    private var mHideDisposable: Disposable? = null

    init {
        EventDispatcher.getInstance().observer("event_new_group_message", mActivity
        ) { _, obj ->
            if (obj !is SimpleMsgModel) return@observer
            val toId = obj.toId
            // Messages for any group other than the one the room handler currently holds are
            // ignored.
            if (!TextUtils.equals(toId, SimpleIMManager.getInst().roomHandler.groupInfo.group_id)) return@observer
            showMsg(obj)
        }
        mHideMsgPop = true
    }

    private fun showMsg(msg: SimpleMsgModel) {
        // When a popup is already up, its pending auto-hide is cancelled and the new message waits
        // until the hide animation ends, so the old popup slides out before the new one slides in.
        if (!mHideMsgPop) {
            mHideDisposable?.dispose()
            hideMsg(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {

                }

                override fun onAnimationEnd(animation: Animation?) {
                    doShow(msg)
                }

                override fun onAnimationStart(animation: Animation?) {
                }
            })
        } else
            doShow(msg)
    }

    private fun doShow(msg: SimpleMsgModel) {
        mActivity.findViewById<View>(R.id.widget_msg_pop)?.let {
            it.visibility = View.VISIBLE
            VdsAgent.onSetViewVisibility(it, View.VISIBLE)
        }
        mActivity.findViewById<View>(R.id.widget_msg_pop)?.animation = getShowAnimation()
        mActivity.findViewById<View>(R.id.widget_msg_pop)?.findViewById<TextView>(R.id.tv_msg_content)?.let {
            it.text = getShowContent(msg)
        }
        // The avatar arrives asynchronously; on failure nothing changes, so the image from the
        // previous message stays in place.
        SimpleIMManager.getInst().getUserById(msg.senderId, object : IUserInfoCallback {
            override fun onGetUserSucceed(user: SimpleUserModel?) {
                mActivity.findViewById<View>(R.id.widget_msg_pop)?.findViewById<RoundImageView>(R.id.iv_avatar)?.let {
                    it.loadCImgByDeftBorder(user?.avatar)
                }
            }

            override fun onGetUserFailed(code: Int, errMsg: String?) {
            }
        })
        // Every show ends by scheduling the next auto-hide, which also marks the popup as showing.
        startHidePending()
    }

    private fun getShowContent(msg: SimpleMsgModel): String {
        var content = msg.content
        // Types 1, 3 and 2 show a fixed label instead of the body; any other type shows
        // msg.content unchanged.
        when (msg.type) {
            1 -> {
                content = mActivity.resources.getString(R.string.txt_msg_image)
            }
            3 -> {
                content = mActivity.resources.getString(R.string.txt_msg_audio)
            }
            2 -> {
                content = mActivity.resources.getString(R.string.txt_msg_video)
            }
        }
        return content
    }

    private fun startHidePending() {
        mHideMsgPop = false
        // Waits two seconds off the main thread, then hides on the main thread; showMsg disposes
        // this first if a new message arrives before then.
        mHideDisposable = Observable.just(true).delay(2, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe {
            hideMsg()
        }
    }

    private fun hideMsg(listener: Animation.AnimationListener? = null) {
        mActivity.findViewById<View>(R.id.widget_msg_pop)?.let {
            // The view is made INVISIBLE first and then given the hide animation. The listener
            // passed in receives the animation's end, which is how showMsg chains the next
            // message.
            it.visibility = View.INVISIBLE
            VdsAgent.onSetViewVisibility(it, View.INVISIBLE)
        }
        mActivity.findViewById<View>(R.id.widget_msg_pop)?.animation = getHideAnimation(listener)
        mHideMsgPop = true
    }

    private fun getShowAnimation(): Animation {
        val animationSet = AnimationSet(true)
        val animation = AlphaAnimation(0F, 1F)
        // Starts one view-height below its place (Y from 1 to 0 of its own height) while fading
        // in, over 200 ms.
        val animation1 = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 1F, Animation.RELATIVE_TO_SELF, 0F)
        animationSet.run {
            addAnimation(animation)
            addAnimation(animation1)
            duration = 200
        }
        return animationSet
    }

    private fun getHideAnimation(listener: Animation.AnimationListener? = null): Animation {
        val animationSet = AnimationSet(true)
        val animation = AlphaAnimation(1F, 0F)
        // Mirrors the show animation: it fades out while moving up by its own height (Y from 0 to
        // -1).
        val animation1 = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, -1F)
        animationSet.run {
            addAnimation(animation)
            addAnimation(animation1)
            duration = 200
        }
        listener?.run {
            animationSet.setAnimationListener(this)
        }
        return animationSet
    }


}

/*
 * Shows a transient tip dialog with an optional frame animation and an optional text line, and
 * then dismisses itself. initDialog must run first, because it inflates the view and builds
 * mDialog; show or showBySize then displays the dialog. Each show call also starts a 500 ms timer
 * on an io scheduler that resumes on the main thread, reveals and starts the animation, and
 * schedules hideDelay. hideDelay computes a stay time and then calls hideNow, which dismisses the
 * dialog and clears mDialog.
 */
package com.lorvelix.bigbang.ui.dialog

import android.content.Context
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.utils.CommonViewUtils
import com.lorvelix.bigbang.ui.view.FrameAnimView
import com.lorvelix.common.dialog.CommonFragmentDialog

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class SimpleAnimateTipDialog(private val mContext: Context, private val mAnimateResIds: IntArray?, private val mTips: String?) {

    var mDialog: CommonFragmentDialog? = null
    var mAnimateWidget: FrameAnimView? = null
    /**
     * When this stays null, hideDelay derives the stay time from the frame count instead.
     */
    var mDuration: Long? = null

    /**
     * Integer division gives 33 ms per frame, not 33.3.
     */
    val mAniInterval = 1000 / 30 // 30FPS
    /**
     * Used only when there are no animation frames.
     */
    val DURATION_DEFAULT: Long = 1500 // 默认帧数 X 帧执行时间
    val HIDE_DELAY: Long = 1500

    fun initDialog() {
        if (mContext != null) {
            val contentView = CommonViewUtils.newInstance(mContext, R.layout.layout_simple_animate_tip_dialog)

            mAnimateWidget = contentView?.findViewById(R.id.widget_animate_tip)

            // Animate Res IDs
            // The widget stays invisible until playAnimationDelay makes it visible, so frames only
            // appear when the animation starts.
            mAnimateWidget?.isShotone = true
            if (mAnimateResIds != null) {
                mAnimateWidget?.visibility = View.INVISIBLE
                mAnimateWidget?.setResIds(mAnimateResIds, mAniInterval)
                // Reads index 0 so the widget already holds the first frame before startAnim,
                // which means the array needs at least one id.
                mAnimateWidget?.setImageResource(mAnimateResIds[0])
            } else {
                mAnimateWidget?.visibility = View.GONE
            }

            // tips
            val mContentTv = contentView?.findViewById<TextView>(R.id.tv_content_tip)
            if (mTips != null) {
                mContentTv?.visibility = View.VISIBLE
                mContentTv?.text = mTips
            } else {
                mContentTv?.visibility = View.GONE
            }

            // mDialog is assigned only here, so show and showBySize do nothing until initDialog
            // has run.
            mDialog = CommonFragmentDialog.Builder()
                .setContentView(contentView)
                .setDialogBgResId(R.drawable.shape_transparent_bg)
                .setShowContentDivider(false)
                .build()
            mDialog?.setAnim(R.style.scale_alpha_animation)
        }
    }

    fun show() {
        // The width wraps the content, while the height is fixed by a dimension resource.
        mDialog?.showBySize(mContext, WindowManager.LayoutParams.WRAP_CONTENT, mContext.resources.getDimensionPixelSize(R.dimen.d_125))
        playAnimationDelay()
    }

    /**
     * The hide timer starts only after this 500 ms wait, so the dialog stays on screen for 500 ms
     * plus the stay time from hideDelay.
     */
    fun playAnimationDelay() {
        // 延迟 500ms 后再播放动画
        Observable.just(true)
            .delay(500, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (mAnimateResIds != null) {
                    mAnimateWidget?.visibility = View.VISIBLE
                    mAnimateWidget?.startAnim()
                }

                hideDelay()
            }
    }

    /**
     * Works like show, but the caller supplies both dimensions.
     */
    fun showBySize(width: Int, height: Int) {
        mDialog?.showBySize(mContext, width, height)
        playAnimationDelay()
    }

    /**
     * Returns this for chaining, and must be called before hideDelay runs for the value to apply.
     */
    fun duration(duration: Long): SimpleAnimateTipDialog {
        mDuration = duration
        return this
    }

    /**
     * Stay time is the duration() given, else the frame count times the frame interval plus
     * HIDE_DELAY. For example, 30 frames give 30 * 33 + 1500 = 2490 ms, and with no frames it is
     * 1500 + 1500 = 3000 ms.
     */
    fun hideDelay() {
        // 帧数 * 时间 + HIDE_DELAY
        val mStay = mDuration ?: if (mAnimateResIds != null) mAnimateResIds.size.toLong() * mAniInterval + HIDE_DELAY else DURATION_DEFAULT + HIDE_DELAY
        Observable.just(true)
            .delay(mStay, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { hideNow() }
    }

    fun hideNow() {
        // Clearing the field makes any later show call a no-op until initDialog builds a new
        // dialog.
        mDialog?.dismiss()
        mDialog = null

    }

}

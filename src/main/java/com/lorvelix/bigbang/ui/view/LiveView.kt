/*
 * Wraps a frame-animated icon in a layout that fades in and out. initBoard and initVoice load one
 * of two frame lists from AnimationUtil and fade the view to full opacity, while hideAlphaAnim
 * clears the frame list and fades the view out, each cancelling the other's fade. startAnim and
 * stopAnim act only while a frame list is set, and window attach and detach call them, so the icon
 * plays only while the view is attached.
 */
package com.lorvelix.bigbang.ui.view

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.utils.AnimationUtil

class LiveView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0):FrameLayout(context, attrs,defStyleAttr){

    /**
     * Inflating with this as root returns this view itself, so view refers to the LiveView.
     */
    private var view: View? = null
    private var mAnimatorAlpha: ObjectAnimator? = null
    private var mAnimatorHideAlpha: ObjectAnimator? = null

    init {
        view = LayoutInflater.from(context).inflate(R.layout.layout_view_live, this)
        // Both fades have fixed start values, so a fade begun from a partial alpha first jumps to
        // its start value.
        mAnimatorAlpha = ObjectAnimator.ofFloat(this, View.ALPHA, 0f, 1f)
        mAnimatorAlpha?.duration = 500
        mAnimatorHideAlpha = ObjectAnimator.ofFloat(this, View.ALPHA, 1f, 0f)
        mAnimatorHideAlpha?.duration = 500
    }

    fun setImage(imageId: Int) {
        view?.findViewById<FrameAnimView>(R.id.iv_live_icon)?.setImageResource(imageId)
    }

    fun hideAlphaAnim() {
        // With a null frame list, later startAnim and stopAnim calls do nothing until initBoard or
        // initVoice sets one again.
        findViewById<FrameAnimView>(R.id.iv_live_icon)?.setResIds(null, 80)
        mAnimatorAlpha?.cancel()
        if (alpha > 0) {
            mAnimatorHideAlpha?.start()
        } else {
            alpha = 0f
        }
    }

    fun initBoard() {
        // These only load frames and fade in; the frames play once startAnim runs, here or on
        // attach.
        findViewById<FrameAnimView>(R.id.iv_live_icon)?.setResIds(AnimationUtil.LIVE_BOARD_ANIM, 80)
        mAnimatorHideAlpha?.cancel()
        if (alpha < 1f) {
            mAnimatorAlpha?.start()
        } else {
            alpha = 1f
        }
    }

    fun initVoice() {
        findViewById<FrameAnimView>(R.id.iv_live_icon)?.setResIds(AnimationUtil.LIVE_VOICE_ANIM, 80)
        mAnimatorHideAlpha?.cancel()
        if (alpha < 1f) {
            mAnimatorAlpha?.start()
        } else {
            alpha = 1f
        }
    }

    fun startAnim(){
        if (findViewById<FrameAnimView>(R.id.iv_live_icon)?.getResIds() != null) {
            findViewById<FrameAnimView>(R.id.iv_live_icon)?.startAnim()
        }
    }

    fun stopAnim(){
        if (findViewById<FrameAnimView>(R.id.iv_live_icon)?.getResIds() != null) {
            findViewById<FrameAnimView>(R.id.iv_live_icon)?.stopAnimAtCurrent()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startAnim()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnim()
    }
}

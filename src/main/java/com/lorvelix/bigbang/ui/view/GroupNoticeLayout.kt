/*
 * Flashes the whole layout by animating its alpha from 0 up to 0.4 and back to 0 over one second,
 * restarting from the beginning on each startAnim call. stopAnim cancels the animator and drops
 * it, so the next startAnim rebuilds it through initAnim, and detaching from the window stops it.
 */
package com.lorvelix.bigbang.ui.view

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

class GroupNoticeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr) {

    private var mAnimatorAlpha: ObjectAnimator? = null

    private fun initAnim() {
        mAnimatorAlpha = ObjectAnimator.ofFloat(this, View.ALPHA, 0F, 0.4F, 0F)
        mAnimatorAlpha?.duration = 1000
    }

    init {
        initAnim()
    }

    fun startAnim() {
        if (mAnimatorAlpha == null) {
            initAnim()
        }
        mAnimatorAlpha?.let {
            if (it.isRunning) {
                it.cancel()
            }
            it.start()
        }
    }

    fun stopAnim() {
        mAnimatorAlpha?.let {
            it.cancel()
            mAnimatorAlpha = null
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnim()
    }

}

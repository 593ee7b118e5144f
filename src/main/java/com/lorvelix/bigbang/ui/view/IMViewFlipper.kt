/*
 * A ViewFlipper that fades itself in or out over 500 ms each way and pauses or resumes automatic
 * flipping as its visibility changes. Each fade cancels the opposite animator first, so reversing
 * midway does not leave two animators fighting over alpha.
 */
package com.lorvelix.bigbang.ui.view

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ViewFlipper
import java.util.Random

class IMViewFlipper(context: Context, attributeSet: AttributeSet?) : ViewFlipper(context, attributeSet) {
    private val mAnimatorAlpha: ObjectAnimator = ObjectAnimator.ofFloat(this, View.ALPHA, 0.0f, 1.0f)
    private val mAnimatorHideAlpha: ObjectAnimator = ObjectAnimator.ofFloat(this, View.ALPHA, 1.0f, 0.0f)
    private  var mRandom: Random? = null

    fun startAlphaAnim() {
        mAnimatorHideAlpha.cancel()
        // A fade-in is skipped when alpha is already 1, because the animator always starts from 0
        // and would blink the view.
        if (alpha < 1.0f) {
            mAnimatorAlpha.start()
        } else {
            alpha = 1.0f
        }
    }

    fun hideAlphaAnim() {
        mAnimatorAlpha.cancel()
        if (alpha > 0)
            mAnimatorHideAlpha.start()
        else
            alpha = 0.0f
    }

    /**
     * Flipping is only managed with two or more children; only GONE stops it, while INVISIBLE
     * restarts it.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (childCount > 1) {
            if (visibility == View.GONE) {
                stopFlipping()
            } else {
                startFlip()
            }
        }
    }

    fun startFlip() {
        startFlipping()
    }

    init {
        mAnimatorAlpha.setDuration(500)
        mAnimatorHideAlpha.setDuration(500)
        mRandom = Random()
    }
}

/*
 * A linear layout that fades itself in over 500 ms and can be hidden at once.
 */
package com.lorvelix.bigbang.ui.view

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

class AlphaLinearLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private var mAnimatorAlpha: ObjectAnimator

    init {
        mAnimatorAlpha = ObjectAnimator.ofFloat(this, View.ALPHA, 0f, 1f)
        mAnimatorAlpha.duration = 500
    }

    fun startAlphaAnim() {
        visibility = VISIBLE
        // The animator always starts at alpha 0, so a partly faded layout drops to transparent
        // first; a fully opaque one is left as it is.
        if (alpha < 1) {
            mAnimatorAlpha?.start()
        }
    }

    fun hideAlpha() {
        alpha = 0f
        visibility = INVISIBLE
    }
}

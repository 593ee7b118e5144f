/*
 * Tracks the tallest height seen and compares each new height with it in onSizeChanged. When the
 * drop passes a quarter of that height it calls softKeyboardPop with the drop. When the drop falls
 * back, it calls softKeyboardClose. With no listener set, only the state is updated.
 */
package com.lorvelix.bigbang.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

/**
 * Reports the soft keyboard from this layout's own height, which shrinks when the window resizes
 * for the keyboard (adjustResize). A drop of more than a quarter of the tallest height seen is
 * the keyboard opening, with that drop as its height; growing back is it closing.
 */
class SoftListenLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr) {

    interface OnSoftKeyboardListener {
        fun softKeyboardPop(height: Int)
        fun softKeyboardClose()
    }

    private var mListener: OnSoftKeyboardListener? = null
    private var mMaxHeight = 0
    private var mKeyboardHeight = 0

    fun setListener(listener: OnSoftKeyboardListener?) {
        mListener = listener
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A width change is a rotation or a new window: start measuring again.
        if (w != oldw) {
            mMaxHeight = 0
            mKeyboardHeight = 0
        }
        if (h > mMaxHeight) mMaxHeight = h
        val drop = mMaxHeight - h
        // Example: with a maximum of 2000 and a new height of 1200, the drop of 800 is more than
        // 500 and counts as an 800px keyboard; a drop of 300 counts as no keyboard.
        if (drop > mMaxHeight / 4) {
            // Reports again only when the keyboard height changes, so repeated layouts at the same
            // size do not repeat the callback.
            if (drop != mKeyboardHeight) {
                mKeyboardHeight = drop
                mListener?.softKeyboardPop(drop)
            }
        } else if (mKeyboardHeight > 0) {
            mKeyboardHeight = 0
            mListener?.softKeyboardClose()
        }
    }
}

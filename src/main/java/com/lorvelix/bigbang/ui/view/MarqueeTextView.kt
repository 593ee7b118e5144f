/*
 * Scrolls the text of a single-line TextView endlessly as a marquee. isFocused always returns
 * true, so the marquee does not depend on real focus, and startAnim toggles selection to start it.
 */
package com.lorvelix.bigbang.ui.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * One line of text that scrolls sideways without end once startAnim is called, whether or not the
 * view has focus.
 */
class MarqueeTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        setSingleLine()
        ellipsize = TextUtils.TruncateAt.MARQUEE
        // -1 repeats the marquee without limit.
        marqueeRepeatLimit = -1
    }

    fun startAnim() {
        // The marquee of a TextView runs while it is selected (or focused).
        isSelected = false
        isSelected = true
    }

    override fun isFocused(): Boolean = true
}

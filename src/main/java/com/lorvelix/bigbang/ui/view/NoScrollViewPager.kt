/*
 * Gates ViewPager's touch handling on one flag. When it is off, the pager neither intercepts nor
 * consumes touches, so children receive them, while setCurrentItem still changes pages.
 */
package com.lorvelix.bigbang.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * A pager whose swiping can be turned off; pages can still be changed in code.
 */
class NoScrollViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    private var mScroll = true

    fun setScroll(scroll: Boolean) {
        mScroll = scroll
    }

    /**
     * With mScroll false the super call is skipped, so the pager tracks no drag.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = mScroll && super.onInterceptTouchEvent(ev)

    override fun onTouchEvent(ev: MotionEvent): Boolean = mScroll && super.onTouchEvent(ev)
}

/*
 * Remembers where each gesture went down, decides on every move which way it is going, and then
 * passes each event on to ViewPager unchanged.
 */
package com.lorvelix.bigbang.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * A pager nested in a scrolling parent: a horizontal drag stays with the pager, a vertical one is
 * left to the parent.
 */
class ChildViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    private var mDownX = 0f
    private var mDownY = 0f

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                mDownX = ev.x
                mDownY = ev.y
                // Claiming the gesture at once keeps the parent from taking it before its
                // direction is known.
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                // A drag of 30 across and 10 down stays with the pager; a tie goes to the parent.
                val horizontal = Math.abs(ev.x - mDownX) > Math.abs(ev.y - mDownY)
                parent?.requestDisallowInterceptTouchEvent(horizontal)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> parent?.requestDisallowInterceptTouchEvent(false)
        }
        return super.dispatchTouchEvent(ev)
    }
}

/*
 * CoordinatorLayout behavior that moves a title TextView one-to-one with the ViewPager and stops
 * it 15dp from the top. Over that travel it scales the text from 20 to 16 and the left compound
 * drawable from 18dp to 12dp. Start positions and the drawable are captured on the first
 * dependency change.
 */
package com.lorvelix.bigbang.common.behavior

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.viewpager.widget.ViewPager
import org.jetbrains.anko.dip

class TitleBehavior : CoordinatorLayout.Behavior<TextView> {

    //起始位置
    private var mStartY: Float = 0f
    //viewpager起始位置
    private var mVPStartY: Float = 0f
    //view的起始大小
    private var mStartSize: Float = 20f
    //view的结束大小
    private var mEndSize: Float = 16f
    //view的结束位置
    private var mEndY: Float = 0f

    // child左侧的drawable
    private var mDrawable: Drawable? = null

    private var mDrawableStartSize = 50
    private var mDrawableEndSize = 30

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        mEndY = context.dip(15).toFloat()
    }

    override fun layoutDependsOn(parent: CoordinatorLayout, child: TextView, dependency: View): Boolean {
        return dependency is ViewPager
    }

    override fun onDependentViewChanged(parent: CoordinatorLayout, child: TextView, dependency: View): Boolean {
        if (mStartY == 0f) {
            mStartY = child.y
        }
        if (mVPStartY == 0f) {
            mVPStartY = dependency.y
        }

        // compoundDrawables holds the left, top, right and bottom slots, and only the left one is
        // taken. Once it is found, its 18dp and 12dp sizes replace the 50 and 30 defaults.
        if (mDrawable == null) {
            if (child.compoundDrawables.size != 0) {
                mDrawable = child.compoundDrawables[0]
                mDrawableStartSize = child.context.dip(18)
                mDrawableEndSize = child.context.dip(12)
            }
        }

        var y = mStartY - (mVPStartY - dependency.y)

        if (y < mEndY) {
            y = mEndY
        }
        child.y = y
        //计算当前高度占比 最高为1
        val  percentage = 1 - (y - mEndY) / (mStartY - mEndY)

        // percentage runs from 0 at the start to 1 at mEndY. For example, with a start of 200 and
        // an end of 40, y = 120 gives 0.5 and a text size of 18. setTextSize(Float) takes scaled
        // pixels.
        val fontSize = (mStartSize - (mStartSize - mEndSize) * percentage)
        child.setTextSize(fontSize)

        mDrawable?.let {
            val drawableSize = (mDrawableStartSize - (mDrawableStartSize - mDrawableEndSize) * percentage).toInt()
            // Bounds must be set before setCompoundDrawables, which draws the drawable at its
            // current bounds and not at its intrinsic size.
            it.setBounds(0, 0, drawableSize, drawableSize)
            child.setCompoundDrawables(mDrawable, null, null, null)
        }
        return true
    }
}

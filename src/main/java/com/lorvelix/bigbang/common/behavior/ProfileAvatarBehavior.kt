/*
 * CoordinatorLayout behavior that raises an avatar at one third of the ViewPager's speed. It stops
 * the avatar just below the status bar and shrinks it from 90dp to 40dp along the way. Start
 * positions are captured on the first dependency change, and every later change recomputes
 * position and size from them.
 */
package com.lorvelix.bigbang.common.behavior

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.viewpager.widget.ViewPager
import com.lorvelix.utils.StatusBarUtils
import org.jetbrains.anko.dip

class ProfileAvatarBehavior : CoordinatorLayout.Behavior<ImageView> {
    //起始位置
    private var mStartY: Float = 0f
    //viewpager起始位置
    private var mVPStartY = 0f
    //view的起始大小
    private var mStartSize: Int = 0
    //view的结束大小
    private var mEndSize: Int = 0
    //view的结束位置
    private var mEndY: Float = 0f

    private val mContext: Context

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        mContext = context
        mEndY = (StatusBarUtils.getStatusBarHeight(mContext) + mContext.dip(2.5f)).toFloat()
        mStartSize = mContext.dip(90)
        mEndSize = mContext.dip(40)
    }

    override fun layoutDependsOn(parent: CoordinatorLayout, child: ImageView, dependency: View): Boolean {
        return dependency is ViewPager
    }

    /**
     * @param dependency viewpager
     */
    override fun onDependentViewChanged(parent: CoordinatorLayout, child: ImageView, dependency: View): Boolean {
        // Zero means not yet recorded, so a child that really sits at y 0 is re-read on every
        // call.
        if (mStartY == 0f) {
            mStartY = child.y
        }
        if (mVPStartY == 0f) {
            mVPStartY = dependency.y
        }

        //根据dependency的y来改变child的y
        var y = mStartY - (mVPStartY - dependency.y) / 3

        // Example: with a start of 300, a pager start of 600 and the pager now at 300, y = 300 -
        // 300/3 = 200. The value is then clamped at mEndY.
        if (y < mEndY) {
            y = mEndY
        }
        child.y = y
        //计算当前高度占比 最高为1
        val percentage = 1 - (y - mEndY) / (mStartY - mEndY)
        //如果scale<0 不修改高度

        if (percentage < 0) {
            return true
        }

        // A percentage of 0.5 gives a side halfway between 90dp and 40dp. A negative percentage
        // means the pager is below its start, and the method returned above without resizing.
        val fontSize = (mStartSize - (mStartSize - mEndSize) * percentage).toInt()

        val lp = child.layoutParams as CoordinatorLayout.LayoutParams
        lp.width = fontSize
        lp.height = fontSize
        child.layoutParams = lp

        return true
    }
}

/*
 * A blank view whose height is forced to the status bar height given by StatusBarUtils, so a
 * layout can reserve that space. Its width follows the parent's usual measure spec.
 */
package com.lorvelix.bigbang.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

import com.lorvelix.utils.StatusBarUtils

/**
 * 高度固定为状态栏高度的占位控件
 */
class StatusBarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val statusHeight = StatusBarUtils.getStatusBarHeight(context)
        // EXACTLY fixes the height regardless of the parent's height constraint.
        val newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(statusHeight), MeasureSpec.EXACTLY)
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec)
    }
}

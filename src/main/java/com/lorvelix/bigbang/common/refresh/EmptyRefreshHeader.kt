/*
 * Leaves the header work to SimpleComponent and overrides onMoving only, handing percent and
 * offset to one optional listener; height, max drag height and isDragging are dropped.
 */
package com.lorvelix.bigbang.common.refresh

import android.content.Context
import android.util.AttributeSet
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.simple.SimpleComponent

/**
 * A refresh header that draws nothing: it only reports how far it is pulled, so the screen can
 * animate its own content with the drag.
 */
class EmptyRefreshHeader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        SimpleComponent(context, attrs, defStyleAttr), RefreshHeader {

    interface OnRefreshOffsetListener {
        /**
         * persent is the drag as a share of the header height (1 at full height, more when
         * pulled further), offset the drag in pixels.
         */
        fun moveOffset(persent: Float, offset: Int)
    }

    /**
     * Null until set; moves then go nowhere.
     */
    private var mOffsetListener: OnRefreshOffsetListener? = null

    fun setOnRefreshOffsetListener(listener: OnRefreshOffsetListener?) {
        mOffsetListener = listener
    }

    override fun onMoving(isDragging: Boolean, percent: Float, offset: Int, height: Int, maxDragHeight: Int) {
        // isDragging is not passed on, so the listener cannot tell a finger drag from the layout
        // moving the header itself.
        mOffsetListener?.moveOffset(percent, offset)
    }
}

/*
 * Builds one bottom-tab item from an inflated layout holding a FrameAnimView icon and a title
 * TextView. Callers set the resting look with initImage, then call openAnim or closeAnim with the
 * same tab index when the tab changes state. Both animation methods pick an AnimationUtil frame
 * array by index, recolor the title and start the icon's frame animation. Only openAnim also plays
 * the scale pulse that is built once in the constructor.
 */
package com.lorvelix.bigbang.ui.view

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.utils.AnimationUtil

class CustomTabView : FrameLayout {
    private var mTabNames: Array<String>? = null
    /**
     * Built once by initAnimScale and reused on every openAnim call. It is public, so callers can
     * also start or cancel it directly.
     */
    var mScaleAnimator: ObjectAnimator? = null;

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Inflating with this as root attaches the layout's children to this FrameLayout, so every
        // findViewById in this class finds them here.
        LayoutInflater.from(context).inflate(R.layout.layout_view_custom_tab, this)

        mTabNames = context.resources.getStringArray(R.array.tab_name_array)
        val imageView = findViewById<FrameAnimView>(R.id.iv_tab_icon)
        imageView?.setShotone(true)
        initAnimScale();
    }

    fun initImage(index: Int) {
        when (index) {
            0 -> {
                findViewById<FrameAnimView>(R.id.iv_tab_icon)?.setImageResource(AnimationUtil.TAB_ROOM_ANIM_CLOSE[0])
            }
            1 -> {
                findViewById<FrameAnimView>(R.id.iv_tab_icon)?.setImageResource(AnimationUtil.TAB_DISCOVER_ANIM_OPEN[0])
            }
            2 -> {
                findViewById<FrameAnimView>(R.id.iv_tab_icon)?.setImageResource(AnimationUtil.TAB_MSG_ANIM_OPEN[0])
            }

            3 -> {
                findViewById<FrameAnimView>(R.id.iv_tab_icon)?.setImageResource(AnimationUtil.TAB_MINE_ANIM_OPEN[0])
            }
        }

        // Index 0 gets the same title color that openAnim applies. Every other index gets the
        // color that closeAnim applies.
        if (index == 0) {
            findViewById<TextView>(R.id.tv_tab_title)?.setTextColor(ContextCompat.getColor(context, R.color.c_333333))
        } else {
            findViewById<TextView>(R.id.tv_tab_title)?.setTextColor(ContextCompat.getColor(context, R.color.c_9c9c9c))
        }
        // Throws if index is not a position in tab_name_array. An in-range index outside 0..3
        // changes only the title and leaves the icon as it was.
        findViewById<TextView>(R.id.tv_tab_title)?.setText(mTabNames!![index])
    }

    private fun initAnimScale() {
        // Scales the whole tab up to 1.12 and back to 1 on both axes, so one run is a 300 ms pulse
        // that ends at normal size.
        mScaleAnimator = ObjectAnimator.ofPropertyValuesHolder(
                this,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.12f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.12f, 1f));
        mScaleAnimator?.duration = 300;

    }

    fun openAnim(index: Int) {
        when (index) {
            0 -> {
                findViewById<FrameAnimView>(R.id.iv_tab_icon)?.setResIds(AnimationUtil.TAB_ROOM_ANIM_OPEN, 30)
            }
            1 -> {
                findViewById<FrameAnimView>(R.id.iv_tab_icon)?.setResIds(AnimationUtil.TAB_DISCOVER_ANIM_OPEN, 30)
            }
            2 -> {
                findViewById<FrameAnimView>(R.id.iv_tab_icon)?.setResIds(AnimationUtil.TAB_MSG_ANIM_OPEN, 30)
            }

            3 -> {
                findViewById<FrameAnimView>(R.id.iv_tab_icon)?.setResIds(AnimationUtil.TAB_MINE_ANIM_OPEN, 30)
            }
        }
        findViewById<TextView>(R.id.tv_tab_title)?.setTextColor(ContextCompat.getColor(context, R.color.c_333333))
        // Called even when index matched no branch above, in which case no new frames were set
        // before it.
        findViewById<FrameAnimView>(R.id.iv_tab_icon)?.startAnim()
        mScaleAnimator?.start()

    }

    fun closeAnim(index: Int) {
        when (index) {
            0 -> {
                findViewById<FrameAnimView>(R.id.iv_tab_icon)?.setResIds(AnimationUtil.TAB_ROOM_ANIM_CLOSE, 30)
            }
            1 -> {
                findViewById<FrameAnimView>(R.id.iv_tab_icon)?.setResIds(AnimationUtil.TAB_DISCOVER_ANIM_CLOSE, 30)
            }
            2 -> {
                findViewById<FrameAnimView>(R.id.iv_tab_icon)?.setResIds(AnimationUtil.TAB_MSG_ANIM_CLOSE, 30)
            }

            3 -> {
                findViewById<FrameAnimView>(R.id.iv_tab_icon)?.setResIds(AnimationUtil.TAB_MINE_ANIM_CLOSE, 30)
            }
        }
        // Unlike openAnim, this does not start the scale pulse.
        findViewById<TextView>(R.id.tv_tab_title)?.setTextColor(ContextCompat.getColor(context, R.color.c_9c9c9c))
        findViewById<FrameAnimView>(R.id.iv_tab_icon)?.startAnim()
    }

}

/*
 * Shows an empty-state panel made of an optional top line, a message, an optional action button
 * and a frame animation. Callers pass strings or string resource ids to the setEmptyContent
 * overloads. These show or hide each text view depending on whether its text is empty, and then
 * load the animation frames.
 */
package com.lorvelix.bigbang.ui.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.utils.AnimationUtil

class EmptyView : FrameLayout {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.layout_group_item_all_empty, this)
    }

    /**
     * Throws if empty is not a valid string resource id, because resources.getString does.
     */
    fun setTopEmpthContent(empty: Int) {
        val emptyText = resources.getString(empty)
        findViewById<TextView>(R.id.empty_tv_top)?.let {
            it.text = emptyText
        }
    }

    fun setEmptyContent(empty: Int) {
        setEmptyContent(resources.getString(empty), null)
    }

    fun setEmptyContent(empty: Int, action: Int, rids: IntArray) {
        val emptyText = resources.getString(empty)
        val actionText = resources.getString(action)
        setEmptyContent(emptyText, actionText, rids)
    }

    /**
     * Every call resets the animation to AnimationUtil.LOADING_EYE_ANIM, so the overload that
     * takes rids must set its own frames afterward.
     */
    fun setEmptyContent(empty: String?, action: String?) {
        if (TextUtils.isEmpty(empty)) {
            findViewById<TextView>(R.id.group_tv_empty)?.let {
                it.visibility = View.GONE
            }
        } else {
            findViewById<TextView>(R.id.group_tv_empty)?.let {
                it.visibility = View.VISIBLE
            }
            findViewById<TextView>(R.id.group_tv_empty)?.let {
                it.text = empty
            }
        }

        if (TextUtils.isEmpty(action)) {
            findViewById<RoundTextView>(R.id.group_tv_empty_action)?.let {
                it.visibility = View.GONE
            }
        } else {
            findViewById<RoundTextView>(R.id.group_tv_empty_action)?.let {
                it.visibility = View.VISIBLE
            }
            findViewById<RoundTextView>(R.id.group_tv_empty_action)?.let {
                it.text = action
            }
        }

        setAnimRes(AnimationUtil.LOADING_EYE_ANIM)
    }


    /**
     * Order matters here: if setAnimRes ran first, the default frames would overwrite rids.
     */
    fun setEmptyContent(empty: String?, action: String?, rids: IntArray) {
        setEmptyContent(empty, action)
        setAnimRes(rids)
    }

    fun setAnimRes(rids: IntArray) {
        // Unlike the other lookups, this one has no null check, so a layout without group_av_anim
        // fails here.
        var frameAnimView = findViewById<FrameAnimView>(R.id.group_av_anim)
        frameAnimView.setResIds(rids, 50)
    }

    fun getActionView() : TextView {
        // The view is returned as a TextView, so callers see only the TextView methods of the
        // RoundTextView.
        val actionView : RoundTextView = findViewById(R.id.group_tv_empty_action)
        return actionView;
    }

}

/*
 * Vertical item view, inflated from its own layout, that shows an image and a label with either an
 * on/off status icon or a numeric tip badge. The bind overloads set the image, status icon and
 * label and attach a touch listener to the whole item. The overload taking a colour sets the label
 * colour first and then delegates. bindWithTip sets the badge count instead of the status icon.
 */
package com.lorvelix.bigbang.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lorvelix.bigbang.R
import com.lorvelix.flycotablayout.widget.MsgView
import com.growingio.android.sdk.autoburry.VdsAgent

class SimpleVImageItem @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_simple_vertical_image_item, this)

    }

    fun bind(imageResId: Int, status: Int, labelResId: Int, listener: View.OnTouchListener?) {
        this.findViewById<ImageView>(R.id.iv_image).setImageResource(imageResId)
        // Status 0 shows the on icon, 1 the off icon and -1 hides the icon; any other value leaves
        // the icon as it was.
        when (status) {
            0 -> {
                this.findViewById<ImageView>(R.id.iv_status).setImageResource(R.mipmap.ic_on)
            }
            1 -> {
                this.findViewById<ImageView>(R.id.iv_status).setImageResource(R.mipmap.ic_off)
            }
            -1 -> {
                this.findViewById<ImageView>(R.id.iv_status).visibility = View.GONE
            }
        }
        this.findViewById<TextView>(R.id.tv_label).setText(labelResId)

        setOnTouchListener(listener)
    }

    fun bind(imageResId: Int, status: Int, labelResId: Int, labelColor: Int, listener: View.OnTouchListener?) {
        this.findViewById<TextView>(R.id.tv_label).setTextColor(labelColor)
        bind(imageResId, status, labelResId, listener)
    }

    fun bindWithTip(imageResId: Int, tipCount: Int, labelResId: Int, labelColor: Int, listener: View.OnTouchListener?) {
        this.findViewById<TextView>(R.id.tv_label).setTextColor(labelColor)
        this.findViewById<ImageView>(R.id.iv_image).setImageResource(imageResId)
        if(tipCount > 0){
            // Counts from 1 to 99 are shown as they are, and anything larger becomes "99+", so 150
            // shows "99+".
            val tipStr = if(1 <= tipCount && 99 >= tipCount) "$tipCount" else "99+"
            val tipView = this.findViewById<MsgView>(R.id.tv_msg_tip)
            tipView.visibility = View.VISIBLE
            // Each visibility change on the badge is also passed to VdsAgent.onSetViewVisibility.
            VdsAgent.onSetViewVisibility(tipView, View.VISIBLE)
            this.findViewById<MsgView>(R.id.tv_msg_tip).setText(tipStr)
        }else{
            val tipView = this.findViewById<MsgView>(R.id.tv_msg_tip)
            // Zero or negative counts hide the badge.
            tipView.visibility = View.GONE
            VdsAgent.onSetViewVisibility(tipView, View.GONE)
        }

        this.findViewById<TextView>(R.id.tv_label).setText(labelResId)
        setOnTouchListener(listener)
    }
}

/*
 * Horizontal row view that inflates its own layout into itself. Through bind it shows a title
 * string resource and attaches a touch listener to the whole row, and clearAction removes that
 * listener again.
 */
package com.lorvelix.bigbang.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.lorvelix.bigbang.R

class SimpleHorizontalItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_simple_horizontal_item_view, this)

    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        initViews()
    }

    private fun initViews() {
    }

    fun bind(titleRes: Int, actionListener: View.OnTouchListener?) {
        // The title view comes from the layout inflated in init.
        this.findViewById<TextView>(R.id.tv_item_title).setText(titleRes)
        setOnTouchListener(actionListener)
    }

    fun clearAction(){
        setOnTouchListener(null)
    }
}

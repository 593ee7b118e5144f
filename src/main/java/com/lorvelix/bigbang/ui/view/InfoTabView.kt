/*
 * A tab holding a title and a number TextView, inflated from layout_view_work_tab into this
 * FrameLayout during construction, so the setters work right after creation.
 */
package com.lorvelix.bigbang.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.lorvelix.bigbang.R

class InfoTabView @JvmOverloads constructor(context: Context, attr: AttributeSet? = null, defStyleAttr: Int = 0):FrameLayout(context, attr, defStyleAttr){

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_view_work_tab, this)
    }

    fun setTitle(title: String?){
        // A null title leaves the current text unchanged rather than clearing it; setNumber
        // follows the same rule.
        if(title == null) return
        findViewById<TextView>(R.id.tv_tab_title)?.text = title
    }

    fun setTitle(titleId: Int){
        findViewById<TextView>(R.id.tv_tab_title)?.text = resources.getString(titleId)
    }

    fun setNumber(number: String?){
        if(number == null) return
        findViewById<TextView>(R.id.tv_tab_number)?.text = number
    }

    fun setTitleAndNumber(titleId: Int, number: String?){
        // Unlike the null checks elsewhere, titleId is always applied; an unknown id makes
        // getString throw Resources.NotFoundException.
        findViewById<TextView>(R.id.tv_tab_title)?.text = resources.getString(titleId)
        if(number != null) {
            findViewById<TextView>(R.id.tv_tab_number)?.text = number
        }
    }
}

/*
 * A horizontal row of two TextViews, a head and a content, inflated from
 * layout_horizontal_text_item_view through the companion factories. setHead and setContent pass
 * their arguments to one shared helper that applies only the non-null values, so a caller can
 * restyle one property at a time. bind sets only the texts, from either strings or string
 * resources.
 */
package com.lorvelix.bigbang.ui.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.utils.CommonViewUtils

class HorizontalTextItemView @JvmOverloads constructor(context: Context,
                                                       attrs: AttributeSet? = null,
                                                       defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    companion object {
        /**
         * The returned view must be a HorizontalTextItemView, or the cast throws
         * ClassCastException.
         */
        fun newInstance(context: Context): HorizontalTextItemView {
            return CommonViewUtils.newInstance(context, R.layout.layout_horizontal_text_item_view) as HorizontalTextItemView
        }

        fun newInstance(parent: ViewGroup): HorizontalTextItemView {
            return CommonViewUtils.newInstance(parent, R.layout.layout_horizontal_text_item_view) as HorizontalTextItemView
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        initViews()
    }

    private fun initViews() {

    }

    fun setHead(head: String?, headBgResId: Int?, headColorRes: Int?, headSizePixel: Int?, width: Int?, height: Int?) {
        val tvHead = findViewById<TextView>(R.id.tv_item_head)

        setViewArgs(tvHead, width, height, head, headBgResId, headColorRes, headSizePixel)
    }

    fun setContent(content: String?, contentBgResId: Int?, contentColorRes: Int?, contentSizePixel: Int?, width: Int?, height: Int?) {
        val tvContent = findViewById<TextView>(R.id.tv_item_content)
        setViewArgs(tvContent, width, height, content, contentBgResId, contentColorRes, contentSizePixel)
    }

    /**
     * Null means leave unchanged: each argument is applied only when non-null, so a null text
     * keeps the current text rather than clearing it. width and height go to setWidth and
     * setHeight as pixels, and sizePixel is raw pixels, not sp, so 42 gives a 42px font whatever
     * the user's font scale.
     */
    private fun setViewArgs(textView: TextView, width: Int?, height: Int?, textStr: String?, bgResId: Int?, colorRes: Int?, sizePixel: Int?) {
        if (textStr != null) {
            textView.text = textStr
        }
        if (width != null) {
            textView.setWidth(width)
        }

        if (height != null) {
            textView.setHeight(height)
        }

        if (colorRes != null) {
            // colorRes is a color resource id resolved here, not a packed ARGB color.
            textView.setTextColor(resources.getColor(colorRes))
        }

        if (sizePixel != null) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePixel.toFloat())
        }

        if (bgResId != null) {
            textView.setBackgroundResource(bgResId)
        }
    }

    fun setParams(bgResId: Int?) {
        if (bgResId != null) {
            setBackgroundResource(bgResId)
        }
    }

    /**
     * When both a string and a resource id are given for one view, the resource id wins because it
     * is set second.
     */
    fun bind(head: String?, headResId: Int?, content: String?, contentResId: Int?) {
        if (head != null) {
            findViewById<TextView>(R.id.tv_item_head).setText(head)
        }

        if (headResId != null) {
            findViewById<TextView>(R.id.tv_item_head).setText(headResId)
        }

        if (content != null) {
            findViewById<TextView>(R.id.tv_item_content).setText(content)
        }

        if (contentResId != null) {
            findViewById<TextView>(R.id.tv_item_content).setText(contentResId)
        }
    }

    fun getContentView(): TextView {
        return findViewById<TextView>(R.id.tv_item_content)
    }

    fun getView(): View{
        return this
    }
}

/*
 * Builds one centred TextView in code and switches its text between two strings; the mChange flag,
 * set by those switches, also decides whether taps reach the change listener and whether the
 * layout's no-more signal may reset the text.
 */
package com.lorvelix.bigbang.common.refresh

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView
import com.lorvelix.bigbang.R
import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.simple.SimpleComponent

/**
 * The lists' load-more footer, a line of text in one of two forms: the bottom footer says the list
 * has no more; the change footer offers another batch and, when tapped, asks its listener for it.
 */
class CommonRefreshFooter @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        SimpleComponent(context, attrs, defStyleAttr), RefreshFooter {

    interface FooterChangeListener {
        fun changeMoreData()
    }

    private val mTextView = TextView(context)
    private var mChangeListener: FooterChangeListener? = null
    /**
     * True only while the change text shows.
     */
    private var mChange = false

    init {
        mTextView.gravity = Gravity.CENTER
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        mTextView.setTextColor(0xff999999.toInt())
        // 16 dp of vertical padding, converted with the screen density: 48 px at density 3.
        val padding = (16 * resources.displayMetrics.density).toInt()
        mTextView.setPadding(0, padding, 0, padding)
        addView(mTextView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        // A tap in the bottom form, or with no listener set, does nothing.
        mTextView.setOnClickListener {
            if (mChange) mChangeListener?.changeMoreData()
        }
        // Starts in the bottom form until setChangeFooter is called.
        setBottomFooter()
    }

    fun setChangeListener(listener: FooterChangeListener?) {
        mChangeListener = listener
    }

    fun setChangeFooter() {
        mChange = true
        mTextView.setText(R.string.footer_change_more)
    }

    fun setBottomFooter() {
        mChange = false
        mTextView.setText(R.string.footer_no_more)
    }

    override fun setNoMoreData(noMoreData: Boolean): Boolean {
        // The change form survives a no-more signal, and leaving no-more is ignored, so only the
        // two set methods switch the text.
        if (noMoreData && !mChange) setBottomFooter()
        // Returning true tells the layout the footer handles the no-more state itself.
        return true
    }
}

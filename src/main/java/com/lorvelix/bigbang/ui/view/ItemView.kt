/*
 * A settings-style row inflated from layout_view_common_item and configured from ItemView XML
 * attributes: a title, then either text content or a round image, an optional right arrow and an
 * optional divider line. The constructor reads the attributes into public fields, calls initView
 * to apply them, then applies the title icon, color and size. Changing the fields later does not
 * update the screen; callers reach the child views through itemTitle, itemContent and itemImage.
 */
package com.lorvelix.bigbang.ui.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.lorvelix.bigbang.R

class ItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        /**
         * Values of the itemMode attribute; any value other than TEXT takes the image branch in
         * initView.
         */
        const val TEXT = 0
        const val IMAGE = 1
    }
    var mTitle: String? = null
    var mContent: String? = null
    var mHintContent: String? = null
    var mArrowRight: Drawable? = null
    var mItemMode: Int = 0
    var mIsShowLine = true
    var mTitleIcon: Drawable? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_view_common_item, this)

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ItemView)

        mTitle = typedArray.getString(R.styleable.ItemView_itemTitle)
        mContent = typedArray.getString(R.styleable.ItemView_itemContent)
        mHintContent = typedArray.getString(R.styleable.ItemView_itemHintContent)
        mArrowRight = typedArray.getDrawable(R.styleable.ItemView_itemArrowRight)
        mItemMode = typedArray.getInteger(R.styleable.ItemView_itemMode, TEXT)
        mIsShowLine = typedArray.getBoolean(R.styleable.ItemView_itemShowLine, true)
        mTitleIcon = typedArray.getDrawable(R.styleable.ItemView_itemTitleIcon)

        // initView must run after the fields are read, since it works only from them and not from
        // the attributes.
        initView()

        // 0 is the unset default, and the checks below skip a color or size of 0, leaving the
        // layout's own title style.
        val titleColor = typedArray.getColor(R.styleable.ItemView_itemTitleColor, 0)

        val titleSize = typedArray.getDimension(R.styleable.ItemView_itemTitleSize, 0f)

        if(mTitleIcon != null) {
            findViewById<TextView>(R.id.item_tv_title)?.setCompoundDrawablesWithIntrinsicBounds(mTitleIcon, null, null, null)
            // With an icon, the title width becomes wrap_content so the drawable sits right beside
            // the text.
            findViewById<TextView>(R.id.item_tv_title)?.layoutParams?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        }

        if(titleColor != 0) {
            findViewById<TextView>(R.id.item_tv_title)?.setTextColor(titleColor)
        }

        if(titleSize > 0) {
            findViewById<TextView>(R.id.item_tv_title)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize)
        }
    }

    private fun initView() {

        findViewById<TextView?>(R.id.item_tv_title)?.let {
            it.text = mTitle
        }

        if (mItemMode == TEXT) {
            findViewById<TextView?>(R.id.item_tv_content)?.visibility = VISIBLE
            findViewById<RoundImageView?>(R.id.item_iv_avatar)?.visibility = GONE

            if (mContent != null)
                findViewById<TextView?>(R.id.item_tv_content)?.text = mContent!!

            if (mHintContent != null)
                findViewById<TextView?>(R.id.item_tv_content)?.setHint(mHintContent)
        } else {
            // INVISIBLE, not GONE, keeps the content view's space in the row while the avatar
            // shows.
            findViewById<TextView?>(R.id.item_tv_content)?.visibility = View.INVISIBLE
            findViewById<RoundImageView?>(R.id.item_iv_avatar)?.visibility = VISIBLE
        }

        if (mArrowRight != null) {
            findViewById<ImageView>(R.id.item_iv_right).setImageDrawable(mArrowRight)
        }

        findViewById<View>(R.id.item_view_line).visibility = if (mIsShowLine) VISIBLE else GONE
    }

    fun itemTitle(): TextView? = findViewById<TextView?>(R.id.item_tv_title)

    fun itemContent(): TextView? = findViewById<TextView?>(R.id.item_tv_content)

    fun itemImage(): ImageView? = findViewById<RoundImageView?>(R.id.item_iv_avatar)

}

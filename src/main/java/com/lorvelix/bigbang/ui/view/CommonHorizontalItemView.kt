/*
 * A row view with a label and one of several content slots: a text, an image or any child view
 * placed in a container. Each bind method sets the label, makes its own slot visible and returns
 * the view, so calls can be chained, e.g. bindText(a, b).hideIndicator().hideSplitter(). No bind
 * method hides the other slots, so binding twice with different kinds leaves both slots visible.
 * The getters hand out the slot views for changes the bind methods don't cover.
 */
package com.lorvelix.bigbang.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.common.extension.loadImage

class CommonHorizontalItemView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {



    init {
        // Inflating with this view as the root adds the layout's children directly under it, so
        // the findViewById lookups below find them.
        LayoutInflater.from(context).inflate(R.layout.layout_common_horizontal_item_view, this)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        initViews()
    }

    private fun initViews() {
    }

    fun bindText(@StringRes labelRes: Int, @StringRes contentRes: Int) : CommonHorizontalItemView {
        findViewById<TextView>(R.id.tv_item_label).setText(labelRes)
        findViewById<TextView>(R.id.tv_item_content).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_item_content).setText(contentRes)
        return this
    }

    fun bindText(@StringRes labelRes: Int, contentStr: String?) : CommonHorizontalItemView {
        findViewById<TextView>(R.id.tv_item_label).setText(labelRes)
        findViewById<TextView>(R.id.tv_item_content).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_item_content).text = contentStr
        return this
    }

    fun bindImage(@StringRes labelRes: Int, imgUrl: String?) : CommonHorizontalItemView {
        findViewById<TextView>(R.id.tv_item_label).setText(labelRes)
        findViewById<ImageView>(R.id.iv_item_image).visibility = View.VISIBLE
        // A null URL leaves the image slot visible but does not clear any image loaded before.
        imgUrl?.let {
            findViewById<ImageView>(R.id.iv_item_image).loadImage(it)
        }
        return this
    }

    fun bindRoundImage(@StringRes labelRes: Int, imgUrl: String?) : CommonHorizontalItemView {
        findViewById<TextView>(R.id.tv_item_label).setText(labelRes)
        findViewById<ImageView>(R.id.iv_item_image).visibility = View.VISIBLE
        imgUrl?.let {
            // Glide ties the request to the image view, and the corner radius comes from a
            // dimension resource converted to pixels.
            Glide.with(findViewById<ImageView>(R.id.iv_item_image))
                    .load(it)
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(resources.getDimensionPixelSize(R.dimen.d_5))))
                    .into(findViewById<ImageView>(R.id.iv_item_image))
        }
        return this
    }

    fun bindImage(@StringRes labelRes: Int, @DrawableRes imgRes: Int?) : CommonHorizontalItemView {
        findViewById<TextView>(R.id.tv_item_label).setText(labelRes)
        findViewById<ImageView>(R.id.iv_item_image).visibility = View.VISIBLE
        imgRes?.let {
            findViewById<ImageView>(R.id.iv_item_image).setImageResource(it)
        }
        return this
    }

    fun bindLayout(@StringRes  labelRes: Int, layoutContent: View): CommonHorizontalItemView {
        findViewById<TextView>(R.id.tv_item_label).setText(labelRes)
        findViewById<FrameLayout>(R.id.layout_item_content).visibility = View.VISIBLE
        // Old children are removed first, so the container holds only the latest view; a view that
        // still has another parent makes addView throw.
        findViewById<FrameLayout>(R.id.layout_item_content).removeAllViews()
        layoutContent.apply {
            val params = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            // The view wraps to its own size and is pinned to the container's right edge.
            params.gravity = Gravity.RIGHT
            this@CommonHorizontalItemView.findViewById<FrameLayout>(R.id.layout_item_content).addView(this, params)
        }
        return this
    }

    fun hideIndicator() : CommonHorizontalItemView {
        // Resource id 0 clears the indicator drawable, and zero padding removes the space the
        // padding took.
        findViewById<ImageView>(R.id.iv_item_indicator).setImageResource(0)
        findViewById<ImageView>(R.id.iv_item_indicator).setPadding(0, 0, 0, 0)
        return this
    }

    fun hideSplitter() : CommonHorizontalItemView {
        // GONE rather than INVISIBLE, so the splitter takes no layout space.
        findViewById<View>(R.id.v_splitter).visibility = View.GONE
        return this
    }

    fun getImageView() : ImageView {
        return findViewById(R.id.iv_item_image)
    }

    fun getTextView() : TextView {
        return findViewById(R.id.tv_item_content)
    }

    fun getLayoutContent() : ViewGroup {
        return findViewById(R.id.layout_item_content)
    }
}

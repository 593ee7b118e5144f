/*
 * Builds a three-part title bar from an inflated layout and its XML attributes: left text with a
 * compound icon, center text or image, and right text or image. The constructor reads every
 * attribute once, applies only those that differ from their defaults, and then recycles the
 * TypedArray. After that, callers change the bar through setters that look up the same child views
 * by id, or take the child views directly through the accessor methods.
 */
package com.lorvelix.bigbang.ui.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.common.extension.loadImage

class CustomTitleView : FrameLayout {
    /**
     * Set from the attributes before the constructor calls setLeftIconVisible. When it is null,
     * that method falls back to R.mipmap.ic_arrow_left_gray.
     */
    var leftIcon: Drawable? = null
    var attrs: AttributeSet? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.attrs = attrs
        LayoutInflater.from(context).inflate(R.layout.layout_title_custom, this)
        // Attribute indices within R.styleable.CustomTitleView
        val typeArray = context.obtainStyledAttributes(this.attrs, R.styleable.CustomTitleView)
        leftIcon = typeArray.getDrawable(4)
        val leftText = typeArray.getString(7)
        val leftSize = typeArray.getDimension(6, 0f)
        val leftColor = typeArray.getColor(8, 0)
        val leftVisible = typeArray.getBoolean(5, true)
        val centerText = typeArray.getString(1)
        val centerColor = typeArray.getColor(3, 0)
        val centerSize = typeArray.getDimension(0, 0f)
        val centerBold = typeArray.getBoolean(2, true)
        val rightIcon = typeArray.getDrawable(9)
        val rightText = typeArray.getString(11)
        val rightSize = typeArray.getDimension(10, 0f)
        val rightColor = typeArray.getColor(12, 0)

        // Defaults to true when the attribute is absent, so the left drawable shows unless the XML
        // turns it off.
        setLeftIconVisible(leftVisible)
        if (!TextUtils.isEmpty(leftText)) {
            findViewById<TextView>(R.id.tv_title_left)?.let {
                it.text = leftText
            }
        }

        // Colors use 0 as the not-set marker, so an attribute whose value is exactly 0 is ignored
        // and the layout's color stays.
        if (leftColor != 0) {
            findViewById<TextView>(R.id.tv_title_left)?.let {
                it.setTextColor(leftColor)
            }
        }

        // getDimension returns pixels, hence COMPLEX_UNIT_PX. A missing or zero size leaves the
        // layout's size untouched.
        if (leftSize > 0) {
            findViewById<TextView>(R.id.tv_title_left)?.let {
                it.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftSize)
            }
        }

        if (!TextUtils.isEmpty(centerText)) {
            findViewById<TextView>(R.id.tv_title_center)?.let {
                it.text = centerText
            }
        }

        if (centerColor != 0) {
            findViewById<TextView>(R.id.tv_title_center)?.let {
                it.setTextColor(centerColor)
            }
        }

        if (centerSize > 0) {
            findViewById<TextView>(R.id.tv_title_center)?.let {
                it.setTextSize(TypedValue.COMPLEX_UNIT_PX, centerSize)
            }
        }

        // This only switches fake bold off. With the default of true, the paint keeps its current
        // setting.
        if(!centerBold){
            findViewById<TextView>(R.id.tv_title_center)?.paint?.isFakeBoldText = false
        }

        if (!TextUtils.isEmpty(rightText)) {
            // Non-empty right text takes the place of the right image by hiding it.
            findViewById<ImageView>(R.id.iv_title_right)?.visibility = View.GONE
            findViewById<TextView>(R.id.tv_title_right)?.let {
                it.text = rightText
            }
        }

        if (rightColor != 0) {
            findViewById<TextView>(R.id.tv_title_right)?.let {
                it.setTextColor(rightColor)
            }
        }

        if (rightSize > 0) {
            findViewById<TextView>(R.id.tv_title_right)?.let {
                it.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightSize)
            }
        }

        // Applied even when right text has already hidden the image, so the drawable is set but
        // stays invisible.
        if (rightIcon != null) {
            findViewById<ImageView>(R.id.iv_title_right)?.let {
                it.setImageDrawable(rightIcon)
            }
        }

        // The TypedArray must not be used after this call.
        typeArray.recycle()
    }

    /**
     * Left Section
     */

    fun setLeftIconVisible(visible: Boolean) {
        // Only the start compound drawable of the left text is changed. Passing null for all four
        // positions removes it.
        if (visible) {
            if (leftIcon == null)
                findViewById<TextView>(R.id.tv_title_left)?.let {
                    it.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.mipmap.ic_arrow_left_gray), null, null, null)
                }
            else
                findViewById<TextView>(R.id.tv_title_left)?.let {
                    it.setCompoundDrawablesWithIntrinsicBounds(leftIcon, null, null, null)
                }
        } else {
            findViewById<TextView>(R.id.tv_title_left)?.let {
                it.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            }
        }

    }

    fun setLeftText(left: String?) {
        findViewById<TextView>(R.id.tv_title_left)?.let {
            it.text = left
        }
    }

    fun setLeftText(leftId: Int) {
        findViewById<TextView>(R.id.tv_title_left)?.let {
            it.text = context.getString(leftId)
        }
    }

    /**
     * Middle Section
     */

    fun setTitle(title: String?) {
        findViewById<TextView>(R.id.tv_title_center)?.let {
            it.text = title
        }
    }

    fun setTitle(titleId: Int) {
        findViewById<TextView>(R.id.tv_title_center)?.let {
            it.text = context.getString(titleId)
        }
    }

    /**
     * A null or empty icon does nothing, so an image shown earlier stays visible and is not
     * cleared.
     */
    fun setCenterImage(icon: String?) {
        if (!TextUtils.isEmpty(icon)) {
            findViewById<ImageView>(R.id.iv_title_center)?.let {
                it.visibility = View.VISIBLE
            }
            findViewById<ImageView>(R.id.iv_title_center)?.let {
                it.loadImage(icon, R.drawable.bg_0000_solid)
            }
        }

    }

    /**
     * Child view accessors
     */
    fun leftText(): TextView {
        // Because of the non-null return type, Kotlin throws here if the layout lacks this id. The
        // setters instead skip silently through ?.let.
        return findViewById(R.id.tv_title_left)
    }

    fun centerText(): TextView {
        return findViewById(R.id.tv_title_center)
    }

    fun rightText(): TextView {
        return findViewById(R.id.tv_title_right)
    }

    fun rightImage(): ImageView {
        return findViewById(R.id.iv_title_right)
    }

}

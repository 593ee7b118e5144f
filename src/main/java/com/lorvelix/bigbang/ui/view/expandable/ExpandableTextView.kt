package com.lorvelix.bigbang.ui.view.expandable

import android.content.Context
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.lorvelix.bigbang.R

/**
 * Text of setContent shown in at most three lines, ending in "…" and an expand link when it is
 * longer; the link shows the whole text followed by a collapse link, which folds it again.
 */
class ExpandableTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : AppCompatTextView(context, attrs, defStyleAttr) {

    private val mLimitLines = 3
    private var mContent: String? = null
    private var mStatus = StatusType.STATUS_CONTRACT

    init {
        movementMethod = LinkMovementMethod.getInstance()
    }

    fun setContent(content: String) {
        mContent = content
        mStatus = StatusType.STATUS_CONTRACT
        render()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w != oldw && mContent != null) post { render() }
    }

    private fun render() {
        val content = mContent ?: return
        val width = width - paddingLeft - paddingRight
        if (width <= 0) {
            // Not laid out yet: show the text as it is and fold it once the width is known.
            text = content
            return
        }
        val layout = StaticLayout(content, paint, width, Layout.Alignment.ALIGN_NORMAL,
                lineSpacingMultiplier, lineSpacingExtra, includeFontPadding)
        if (layout.lineCount <= mLimitLines) {
            text = content
            return
        }
        if (mStatus == StatusType.STATUS_EXPAND) {
            text = SpannableStringBuilder(content).append(" ").append(link(R.string.txt_expandable_contract, StatusType.STATUS_CONTRACT))
            return
        }
        val expand = context.getString(R.string.txt_expandable_expand)
        val lastStart = layout.getLineStart(mLimitLines - 1)
        var lastLine = content.substring(lastStart, layout.getLineEnd(mLimitLines - 1)).trimEnd('\n')
        while (lastLine.isNotEmpty() && paint.measureText("$lastLine$ELLIPSIS $expand") > width) {
            lastLine = lastLine.dropLast(1)
        }
        text = SpannableStringBuilder(content.substring(0, lastStart)).append(lastLine).append(ELLIPSIS).append(" ")
                .append(link(R.string.txt_expandable_expand, StatusType.STATUS_EXPAND))
    }

    private fun link(labelRes: Int, target: StatusType): CharSequence {
        val label = SpannableStringBuilder(context.getString(labelRes))
        label.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                mStatus = target
                render()
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(context, R.color.c_00c6f7)
                ds.isUnderlineText = false
            }
        }, 0, label.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return label
    }

    companion object {
        private const val ELLIPSIS = "\u2026"
    }
}

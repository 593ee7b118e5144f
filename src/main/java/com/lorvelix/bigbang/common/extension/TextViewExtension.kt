/*
 * Sets compound drawables and inline image spans on TextViews. The single-side helpers all go
 * through drawImage, which picks the side from the DRAW_* key. The padded variants then set
 * compoundDrawablePadding in dp.
 */
package com.lorvelix.bigbang.common.extension

import android.text.SpannableString
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lorvelix.bigbang.common.span.CenterImageSpan
import org.jetbrains.anko.dip

const val DRAW_LEFT = "left"
const val DRAW_RIGHT = "right"
const val DRAW_TOP = "top"


fun TextView.drawLeft(drawableId: Int?) {
    drawImage(DRAW_LEFT, drawableId)
}

//两边放置图片
fun TextView.drawLeftAndRight(drawableIdLeft: Int , drawableIdRight : Int ) {
    // Top and bottom are cleared; unlike drawImage, includeFontPadding is left as it is.
    this.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this.context,drawableIdLeft),null,ContextCompat.getDrawable(this.context,drawableIdRight), null)
}

fun TextView.drawLeft(drawableId: Int?, padding: Int) {
    drawLeft(drawableId)
    // A null id clears the drawables and leaves the padding unchanged.
    if (drawableId != null) {
        this.compoundDrawablePadding = context.dip(padding)
    }
}

fun TextView.drawTop(drawableId: Int?) {
    drawImage(DRAW_TOP, drawableId)
}

fun TextView.drawRight(drawableId: Int?) {
    drawImage(DRAW_RIGHT, drawableId)
}

fun TextView.drawRight(drawableId: Int?, padding: Int) {
    drawRight(drawableId)
    if (drawableId != null) {
        this.compoundDrawablePadding = context.dip(padding)
    }
}

fun TextView.drawImage(draw: String, drawableId: Int?) {
    this.includeFontPadding = false
    // Null clears all four sides, not just the side named by draw. Any key other than the three
    // constants changes nothing.
    if (drawableId == null) {
        this.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
    } else {
        when (draw) {
            DRAW_TOP -> {
                this.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this.context, drawableId), null, null)
            }
            DRAW_LEFT -> {
                this.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this.context, drawableId), null, null, null)
            }
            DRAW_RIGHT -> {
                this.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(this.context, drawableId), null)
            }
        }
    }
}


fun TextView.spanLeft(drawableId: Int, textId: Int) {
    val drawable = ContextCompat.getDrawable(context, drawableId)
    drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
    // Three spaces lead the text and the span covers the first two, so one space separates the
    // image from the text.
    val str = "   " + context.resources?.getString(textId)
    val spannable = SpannableString(str)
    val imageSpan = CenterImageSpan(drawable)
    spannable.setSpan(imageSpan, 0, 2, 1)
    this.text = spannable
}

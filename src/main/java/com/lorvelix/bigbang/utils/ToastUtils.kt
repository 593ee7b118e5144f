/*
 * Shows short custom-styled toasts. Each public overload picks a context (a passed one,
 * ContextUtils.getContext() or ContextUtils.sApplicationContext), turns a string resource into
 * text where needed, and ends in the seven-argument toast. That method inflates layout_toast, puts
 * the text and an optional icon into tv_toast, animates the text in once the view attaches, and
 * places the toast by its offsets. It then shows the toast and passes it to VdsAgent. Overloads
 * without an icon pass drawableId 0, and only showTopIcon passes direction 1.
 */
package com.lorvelix.bigbang.utils

import android.annotation.SuppressLint
import android.content.Context
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.lorvelix.bigbang.R
import com.lorvelix.utils.ContextUtils
import com.growingio.android.sdk.autoburry.VdsAgent
import org.jetbrains.anko.dip

object ToastUtils {
    fun show(msg: String?) {
        showText(ContextUtils.getContext(), msg, Toast.LENGTH_SHORT)
    }

    /**
     * A null stringId is accepted here but fails the !! in showText with a NullPointerException.
     */
    fun show(stringId: Int?) {
        showText(ContextUtils.getContext(), stringId, Toast.LENGTH_SHORT)

    }

    fun show(msg: String?, drawableId: Int) {
        showText(ContextUtils.getContext(), msg, drawableId, Toast.LENGTH_SHORT)
    }

    fun show(msgResId: Int, drawableId: Int) {
        showText(ContextUtils.getContext(), msgResId, drawableId, Toast.LENGTH_SHORT)
    }

    fun show(context: Context, msg: String?) {
        showText(context, msg, Toast.LENGTH_SHORT)
    }

    fun show(context: Context, stringId: Int?) {
        showText(context, stringId, Toast.LENGTH_SHORT)
    }

    fun showTopIcon(msg: String?, drawableId: Int) {
        toast(ContextUtils.sApplicationContext, msg, drawableId, Toast.LENGTH_SHORT,1)
    }

    fun showTopIcon(msgResId: Int, drawableId: Int) {
        toast(ContextUtils.sApplicationContext, ContextUtils.sApplicationContext.resources.getString(msgResId), drawableId, Toast.LENGTH_SHORT,1)
    }

    /**
     * Offsets count from the top-left corner. If both are zero or negative the toast is centred
     * instead, so showAtPos(id, 0, 0) looks the same as show(id).
     */
    fun showAtPos(msgResId: Int, xOffSet:Int, yOffset:Int) {
        toast(ContextUtils.sApplicationContext, ContextUtils.sApplicationContext.resources.getString(msgResId), 0, Toast.LENGTH_SHORT,0, xOffSet, yOffset)
    }

    private fun showText(context: Context, msg: String?, length: Int) {
        toast(context, msg, 0, length,0)
    }

    private fun showText(context: Context, stringId: Int?, length: Int) {
        toast(context, context.resources.getString(stringId!!), 0, length,0)
    }

    private fun showText(context: Context, msg: String?, drawableId: Int, length: Int) {
        toast(context, msg, drawableId, length,0)
    }

    private fun showText(context: Context, msgResId: Int, drawableId: Int, length: Int) {
        toast(context, context.resources.getString(msgResId), drawableId, length,0)
    }

    /**
     * Offsets of 0 and 0 make the full toast method choose centred placement.
     */
    private fun toast(context: Context, msg: String?, drawableId: Int, length: Int, drawableDirection: Int) {
        toast(context, msg, drawableId, length,drawableDirection, 0, 0)
    }

    /**
     * @Param drawableDirection 图片位置：0依左；1居上
     */
    @SuppressLint("InflateParams")
    private fun toast(context: Context, msg: String?, drawableId: Int, length: Int, drawableDirection: Int,xOffSet: Int, yOffset: Int) {
        // A null message shows nothing and skips the VdsAgent call as well.
        if (msg != null) {
            //使用自定义布局
            val inflate = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            @SuppressLint("InflateParams") val view = inflate.inflate(R.layout.layout_toast, null)
            val tv = view.findViewById(R.id.tv_toast) as TextView
            tv.text = msg
            tv.gravity = Gravity.CENTER
            // The listener removes itself on detach so the view keeps no stale listener. Until
            // then the entry animation runs on every attach.
            view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener{
                override fun onViewDetachedFromWindow(v: View?) {
                    view.removeOnAttachStateChangeListener(this)
                }

                override fun onViewAttachedToWindow(v: View?) {
                    // Fades the text from transparent to opaque while sliding it up from 100 px
                    // below its place over 300 ms. The overshoot interpolator carries it slightly
                    // past its resting point before it settles.
                    ObjectAnimator.ofPropertyValuesHolder(
                            tv,
                            PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f),
                            PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 100F, 0f)
                    ).setDuration(300).apply {
                        interpolator = OvershootInterpolator()
                    }.start()
                }
            })
            // A drawableId of 0 means no icon. Any other id is loaded with
            // ContextCompat.getDrawable.
            if (drawableId != 0) {
                // Direction 0 puts the icon left of the text. Any other value puts it above, uses
                // wider padding and replaces the root background with layer_toast.
                if(drawableDirection == 0){
                    tv.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context,drawableId), null, null, null)
                    tv.compoundDrawablePadding = context.dip(8)
                    // dip converts dp to pixels for the context's density, so 8 dp becomes 16 px
                    // at density 2.0.
                    tv.setPadding(context.dip(8), context.dip(8), context.dip(15), context.dip(8))
                }else{
                    //图标居上
                    tv.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(context,drawableId), null, null)
                    tv.compoundDrawablePadding = context.dip(8)
                    tv.setPadding(context.dip(25), context.dip(15), context.dip(25), context.dip(20))
                    view.setBackgroundResource(R.drawable.layer_toast)
                }
            }else{
                tv.setPadding(context.dip(15), context.dip(8), context.dip(15), context.dip(8))
            }
            // makeText builds a standard toast for the given length. Its default view is then
            // replaced by the custom view.
            val toast = Toast.makeText(context, msg, length)
            toast.view = view
            // A positive value in either offset switches to top-left placement. For example, (0,
            // 200) puts the toast at x 0 and y 200 from the top-left corner.
            if (xOffSet > 0 || yOffset > 0) {
                //从左上角开始定位
                toast.setGravity(Gravity.TOP or Gravity.LEFT, xOffSet, yOffset)
            } else {
                toast.setGravity(Gravity.CENTER, 0, 0)
            }
            toast.show()
            // Passes the toast to the GrowingIO VdsAgent after it has been shown.
            VdsAgent.showToast(toast)
        }
    }
}

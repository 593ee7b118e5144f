/*
 * Renders a rounded action button whose shadow colour, background, title and icon depend on an
 * action code and a relation string, and animates the switch to a followed state. setAction picks
 * the styling and passes the label and icon to setTitle. startAnim first forces the unfollowed
 * styling, then animates layout weight, alpha and scale together, and calls setAction(1, relation)
 * when the animation ends. Several branches cast layoutParams to LinearLayout.LayoutParams, so the
 * view must sit directly inside a LinearLayout.
 */
package com.lorvelix.bigbang.ui.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.common.extension.drawLeft

class ActionView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_view_action, this)
    }


    /**
     *  // 0 自己, -1未关注, 1已经互相关注, 2我已关注对方,3 对方已经关注我
     */
    fun setAction(action: Int? = 0, relation: String? = "0") {
        // Codes other than -1, 0 and 1, including null, change nothing.
        when (action) {
            -1 -> { // 关注 DDDDDD
                findViewById<ShadowLayout>(R.id.action_shadow_layout)?.setShadowColor(ContextCompat.getColor(context, R.color.c_c4c4cb))
                findViewById<FrameLayout>(R.id.action_frame_layout)?.setBackgroundResource(R.drawable.bg_dddddd_round_corner_24)
                setTitle(R.string.txt_action_follow_it, R.mipmap.ic_action_add)
            }
            0 -> { // 自己
                findViewById<ShadowLayout>(R.id.action_shadow_layout)?.setShadowColor(ContextCompat.getColor(context, R.color.c_22e6d6))
                findViewById<FrameLayout>(R.id.action_frame_layout)?.setBackgroundResource(R.drawable.bg_gradient_00e7d6_22e6d6_round_corner_24)
                // For code 0, relation "-1" shows the edit label; every other relation, including
                // null, shows chat.
                if (relation == "-1") {
                    setTitle(R.string.txt_action_edit, R.mipmap.ic_action_edit)
                } else {
                    setTitle(R.string.txt_action_chat, R.mipmap.ic_action_chat)
                }
            }
            1 -> { // 关注
                findViewById<ShadowLayout>(R.id.action_shadow_layout)?.setShadowColor(ContextCompat.getColor(context, R.color.c_00c6f7))
                findViewById<FrameLayout>(R.id.action_frame_layout)?.setBackgroundResource(R.drawable.bg_gradient_00c6f7_round_corner_24)
                // Weight 1 gives the button a share of the row's spare space next to its siblings;
                // weight 0 gives it none.
                when (relation) {
                    "-1" -> setTitle(R.string.txt_action_send, R.mipmap.ic_action_send)
                    "0" -> {
                        setTitle(R.string.txt_action_follow, R.mipmap.ic_action_add)
                        (layoutParams as LinearLayout.LayoutParams).weight = 1f
                    }
                    "1","3" -> (layoutParams as LinearLayout.LayoutParams).weight = 0f
                    "2" -> {
                        setTitle(R.string.txt_action_follow_each, R.mipmap.ic_action_add)
                        (layoutParams as LinearLayout.LayoutParams).weight = 1f
                    }
                    else -> setTitle(R.string.txt_action_follow, R.mipmap.ic_action_add)
                }
            }
        }
    }

    fun setTitle(titleId: Int, iconId: Int) {
        var titleStr = resources.getString(titleId)
        // Two-character titles get a space in the middle, e.g. "AB" becomes "A B"; titles of any
        // other length are shown as they are.
        if (titleStr.length == 2) {
            titleStr = titleStr[0].toString() + " " + titleStr[1]
        }
        findViewById<TextView>(R.id.tv_action_title)?.text = titleStr
        findViewById<TextView>(R.id.tv_action_title)?.drawLeft(iconId)
    }
    /**
     * 修改阴影背景
     */
    fun setBack(shadow:Int,back:Int){
        findViewById<ShadowLayout>(R.id.action_shadow_layout)?.setShadowColor(ContextCompat.getColor(context, shadow))
        findViewById<FrameLayout>(R.id.action_frame_layout)?.setBackgroundResource(back)
    }
    /**
     *  切换动画
     * @param relation 切换到什么关系
     * @param follow 是否关注
     */
    fun startAnim(relation:String, follow:Boolean){
        val startValue:Float
        val endValue:Float
        var startSize = 0.6f//动画大小
        var endSize  = 0.6f//动画大小
        // When not following, weight and alpha go 0→1 and scale 0.6→1, so the button grows into
        // view; when following, weight and alpha go 1→0 and scale 1→0.6, so it collapses away.
        if (!follow){
            startValue = 0f
            endValue = 1f
            startSize = 0.6f
            endSize  = 1f
        }else{
            startValue = 1f
            endValue = 0f
            startSize = 1f
            endSize  = 0.6f
        }
        setAction(-1)//先切换位未关注状态
        // The same params object is changed and reassigned on each frame, so the parent
        // LinearLayout measures again with the new weight.
        val layoutParams = layoutParams as LinearLayout.LayoutParams
        val animWight = ValueAnimator.ofFloat(startValue, endValue)
        animWight?.removeAllUpdateListeners()
        animWight?.interpolator = AccelerateInterpolator()
        animWight?.addUpdateListener {
            it?.let {
                layoutParams.weight = it.animatedValue as Float
                setLayoutParams(layoutParams)

            }
        }
        val animatorSet = AnimatorSet()
        val animAlpha = ObjectAnimator.ofFloat(this, View.ALPHA, startValue, endValue)
        val scaleX = ObjectAnimator.ofFloat(this, View.SCALE_X, startSize, endSize)
        val scaleY = ObjectAnimator.ofFloat(this, View.SCALE_Y, startSize, endSize)
        // The set's 350 ms duration overrides each child's duration, so all four animations run in
        // step.
        animatorSet.duration = 350L
        animatorSet.play(animWight).with(scaleX).with(scaleY).with(animAlpha)
        animatorSet.start()
        animatorSet.addListener(object :Animator.AnimatorListener{
            override fun onAnimationRepeat(animation: Animator?) {
            }

            // Only the end callback does anything: once the weight animation is over, setAction(1,
            // relation) applies the followed styling and may set the weight again, e.g. to 0 for
            // relation "1".
            override fun onAnimationEnd(animation: Animator?) {
                setAction(1,relation)//动画结束后切换到关注或者互相关注
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
            }

        })
    }




}

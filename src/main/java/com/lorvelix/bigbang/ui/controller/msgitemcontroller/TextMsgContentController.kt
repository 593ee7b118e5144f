/*
 * Binds a chat text bubble inside a message row. For the user's own messages, bindContent styles
 * the TextView, sizes the bubble to the measured text and colours the text by send state. Peer
 * messages get a fixed outlined background and dark text instead. Subclasses change the
 * own-message path through the open hooks for content, width cap, colours, background and right
 * drawable. Text of a sending message is drawn at 60% alpha. A model with read 2 plays a fade to
 * full alpha once and is then marked read 1.
 */
package com.lorvelix.bigbang.ui.controller.msgitemcontroller

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel
import com.lorvelix.utils.ContextUtils

open class TextMsgContentController : BaseMsgContentController() {

    /**
     * Pixel cap on the text width, read once from resources when the controller is built and
     * returned by getContentWidthMax.
     */
    protected var mTxtWidthMax: Int
    /**
     * Horizontal padding that getTotalWidth adds on each side of the measured text.
     */
    protected var mTxtPending: Int

    init {
        mTxtWidthMax = ContextUtils.getContext().resources.getDimensionPixelSize(R.dimen.d_223)
        mTxtPending = ContextUtils.getContext().resources.getDimensionPixelSize(R.dimen.d_15)
    }

    override fun bindMineContentView(contentView: View, msgModel: SimpleMsgModel, payloads: List<Any>?) {
        bindContent(contentView, msgModel)
    }

    /**
     * Shared own-message path; it does nothing when the layout has no tv_item_msg view.
     */
    protected fun bindContent(contentView: View, msgModel: SimpleMsgModel) {

        contentView.findViewById<TextView>(R.id.tv_item_msg)?.let {
            val tv_item_msg = it
            tv_item_msg.setBackgroundResource(getContentBackground())
            tv_item_msg.setCompoundDrawablesWithIntrinsicBounds(0, 0, getDrawableRight(), 0)
            var showContent = getShowContent(msgModel)
            // A null content goes to setContentSync, which is empty here, so subclasses must fill
            // the view themselves in that case.
            if (showContent != null) {
                setContent(getContentWidthMax(), contentView, tv_item_msg, showContent)
            } else {
                setContentSync(getContentWidthMax(), contentView, tv_item_msg, msgModel)
            }
            // Status 1 draws white text at 0.6 alpha, which is 153 of 255.
            if (msgModel.status == 1) {
                tv_item_msg.setTextColor(getSendingTextColor(0.6f))
            } else {
                // read is reset to 1 before animating, so a later rebind of the same model sets
                // the success colour directly instead of replaying the fade.
                if (msgModel.read == 2) {
                    msgModel.read = 1
                    //加载动画
                    loadSuccessAnimation(tv_item_msg, msgModel)
                } else {
                    tv_item_msg.setTextColor(getSuccessTextColor(msgModel))
                }
            }
        }
    }

    /**
     * Hook for content that getShowContent cannot give as a string; it is empty by default.
     */
    protected open fun setContentSync(widthMax: Int, container: View, tvContent: TextView, msgModel: SimpleMsgModel) {
    }

    protected open fun getShowContent(msgModel: SimpleMsgModel): String? {
        return msgModel.content
    }

    protected open fun getContentWidthMax(): Int {

        return mTxtWidthMax
    }


    protected open fun getSuccessTextColor(msgModel: SimpleMsgModel): Int {
        return Color.WHITE
    }

    protected open fun getSendingTextColor(alpha: Float): Int {
        return Color.argb((255f * alpha).toInt(), 255, 255, 255)
    }

    protected open fun getContentBackground(): Int {
        return R.drawable.bg_04d5e3_sharp_corner_15
    }

    protected open fun getDrawableRight(): Int {
        return 0
    }

    /**
     * Fades the text alpha from 0.6 to 1 over 170 ms, then applies getSuccessTextColor, which
     * subclasses may make something other than white; a cancelled animation keeps the last alpha.
     */
    private fun loadSuccessAnimation(tvContent: TextView, msgModel: SimpleMsgModel) {
        val txtColorAnimation = ValueAnimator.ofFloat(0.6f, 1f)
        txtColorAnimation.addUpdateListener { animation ->
            val alpha = animation.animatedValue as Float
            tvContent?.setTextColor(getSendingTextColor(alpha))
        }
        txtColorAnimation.setDuration(170)
        txtColorAnimation.addListener(object : Animator.AnimatorListener {

            override fun onAnimationStart(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                tvContent?.setTextColor(getSuccessTextColor(msgModel))
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })
        txtColorAnimation.start()
    }

    /**
     * An empty content returns early and leaves the view's previous text and width untouched.
     */
    protected open fun setContent(widthMax: Int, container: View, tvContent: TextView, content: String) {
        if (TextUtils.isEmpty(content)) {
            return
        }
        tvContent.setText(content)
        val oldLength = tvContent.paint.measureText(content)

        // One line: for example, 180 px of text gives a bubble of 180 plus twice the padding, set
        // on both the TextView and its container.
        if (oldLength <= widthMax) { //一行显示
            val width = getTotalWidth(oldLength.toInt())
            tvContent.layoutParams.width = width
            container.layoutParams?.width = width
            tvContent.setText(content)
        } else {
            // For example, 900 px of text with a 400 px cap gives 2 with a remainder of 100,
            // rounded up to 3 lines.
            var line = (oldLength / widthMax).toInt()

            //有余数时行数向上取整
            line = if (oldLength % widthMax > 0) (line + 1) else line
            val length = content.length
            // With 30 characters over 3 lines, the first 10 characters are measured as the
            // starting width, and characters after them are added one by one until the next would
            // pass the cap.
            val numLine = length / line//假设一行确定能放下的字符
            var leftWidth = tvContent.paint.measureText(content, 0, numLine)
            for (i in numLine until length) {
                val curWidth = tvContent.paint.measureText(content, i, i + 1)
                //这里判断是不是下一个字符加到末尾一行超过了最大宽度
                if (leftWidth + curWidth > widthMax) {
                    // The width is clamped to widthMax in case the first numLine characters alone
                    // already exceed it.
                    val width = getTotalWidth(if (leftWidth > widthMax) widthMax else leftWidth.toInt())
                    tvContent.layoutParams.width = width
                    container.layoutParams?.width = width
                    tvContent.setText(content)
                    break
                } else {
                    leftWidth += curWidth
                }
            }
        }
    }

    protected open fun getTotalWidth(contentLength: Int): Int {
        return contentLength + mTxtPending * 2
    }

    /**
     * Peer bubbles ignore the subclass hooks and always use the white outlined background and the
     * c_303030 colour.
     */
    override fun bindPeerContentView(contentView: View, msgModel: SimpleMsgModel, payloads: List<Any>?) {
        contentView.findViewById<TextView>(R.id.tv_item_msg).setBackgroundResource(R.drawable.bg_ffffff_stroke_e3e7e9_sharp_corner_15)
        contentView.findViewById<TextView>(R.id.tv_item_msg).setTextColor(contentView.resources.getColor(R.color.c_303030))
        contentView.findViewById<TextView>(R.id.tv_item_msg).text = msgModel.content
    }

    override fun getMsgType(): Int {
        return 0
    }
}

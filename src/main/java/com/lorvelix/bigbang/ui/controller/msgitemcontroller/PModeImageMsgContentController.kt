/*
 * Renders a P-mode image message as a text line built from the sender's preferred name, with an
 * image icon on the right and the name part colored. The sender is looked up asynchronously
 * through SimpleIMManager, and the line is filled in only when that lookup succeeds. Width
 * calculations inherited from the text controller are adjusted for the icon.
 */
package com.lorvelix.bigbang.ui.controller.msgitemcontroller

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.im.callback.IUserInfoCallback
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel
import com.lorvelix.bigbang.im.database.model.SimpleUserModel
import com.lorvelix.utils.ContextUtils

open class PModeImageMsgContentController : PModeTextMsgContentController() {
    /**
     * Resolved once per instance from the application context, so ContextUtils must already hold a
     * context when the controller is built.
     */
    val mDrawableWidth: Int = ContextUtils.getContext().resources.getDimensionPixelSize(R.dimen.d_22)

    override fun match(type: Int): Boolean {
        return type + 300 == 1
    }

    override fun getContentWidthMax(): Int {
        return  super.getContentWidthMax()-mDrawableWidth
    }

    override fun getTotalWidth(contentLength: Int): Int {
        return  super.getTotalWidth(contentLength)+mDrawableWidth
    }

    override fun getDrawableRight(): Int {
        return R.mipmap.ic_image_logo
    }

    protected open fun getFormatContent(nickName: String?): String {
        return ContextUtils.getContext().resources.getString(R.string.format_txt_msg_image_simple, nickName)
    }

    /**
     * No text comes from the model itself; setSpannableContent builds it from the sender's name.
     */
    override fun getShowContent(msgModel: SimpleMsgModel): String? {
        return null
    }

    override fun setContentSync(widthMax: Int, container: View, tvContent: TextView, msgModel: SimpleMsgModel) {
        val userId = msgModel.senderId
        SimpleIMManager.getInst().getUserById(userId, object : IUserInfoCallback {
            override fun onGetUserSucceed(user: SimpleUserModel?) {
                setSpannableContent(user, widthMax, container, tvContent, msgModel)
            }

            // On failure nothing is set, so the row keeps whatever text it already had.
            override fun onGetUserFailed(code: Int, errMsg: String?) {

            }
        })
    }

    override fun setSpannableContent(user: SimpleUserModel?, widthMax: Int, container: View, tvContent: TextView, msgModel: SimpleMsgModel) {
        val nickName: String = getPreferName(user?.uid,user?.nickname)
        val content = getFormatContent(nickName)
        setContent(widthMax, container, tvContent, content)
        val style = SpannableString(content)
        val color = container.context.resources.getColor(getSpannableColor())
        // Colors nickName.length + 1 characters from the start, for example indices 0 to 3 for a
        // three-letter name, so the formatted string is expected to begin with the name.
        style.setSpan(ForegroundColorSpan(color), 0, nickName.length + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvContent.text = style
    }

}

/*
 * Renders text messages in a mode where each message shows as one coloured sender-name prefix
 * followed by the body. The class reuses the inherited text layout and swaps in its own colours,
 * background and width limits. Binding first shows the raw content, then asks SimpleIMManager for
 * the sender asynchronously. When the lookup succeeds it rebuilds the text as a formatted string
 * and colours the name part. If the lookup fails, the plain content set at the start stays
 * visible.
 */
package com.lorvelix.bigbang.ui.controller.msgitemcontroller

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.im.callback.IUserInfoCallback
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel
import com.lorvelix.bigbang.im.database.model.SimpleUserModel
import com.lorvelix.utils.ContextUtils

open class PModeTextMsgContentController : TextMsgContentController() {
    /**
     * Overwrites the inherited width cap and padding with this mode's dimensions, read through the
     * application context when the object is built.
     */
    init {
        mTxtWidthMax = ContextUtils.getContext().resources.getDimensionPixelSize(R.dimen.d_192)
        mTxtPending = ContextUtils.getContext().resources.getDimensionPixelSize(R.dimen.d_12)
    }

    /**
     * Maximum number of nickname characters kept before getPreferName cuts the name and adds an
     * ellipsis.
     */
    val NAME_LENGTH_MAX = 4

    /**
     * Accepts positive multiples of 300, such as 300, 600 and 900. If it is called through
     * SingleMsgItemController.match, 300 has already been subtracted, so item type 600 arrives as
     * 300 and passes, while 300 arrives as 0 and fails.
     */
    override fun match(type: Int): Boolean {
        return (type >= 300 && type % 300 == 0)
    }

    /**
     * Black text whose opacity follows the sending progress; for example, alpha 0.5 gives
     * (0.5*255).toInt() = 127.
     */
    override fun getSendingTextColor(alpha: Float): Int {
        return Color.argb((alpha * 255).toInt(), 0, 0, 0)
    }

    /**
     * A sender id of "-1" gets the theme colour c_635b74; every other sender gets opaque black.
     */
    override fun getSuccessTextColor(msgModel: SimpleMsgModel): Int {
        if (TextUtils.equals(msgModel.senderId,"-1")) {
            return ContextUtils.getContext().resources.getColor(R.color.c_635b74)
        } else {
            return Color.argb(255, 0, 0, 0)
        }
    }

    /**
     * "Alexander" becomes "Alex..." and "Bob" stays "Bob". With a null nickname the uid is used;
     * if both are null, StringBuffer.append writes the text "null".
     */
    fun getPreferName(uid: String?, oriName: String?) : String {
        val buffer = StringBuffer()
        if (oriName != null) {
            if (oriName.length > NAME_LENGTH_MAX) {
                buffer?.append(oriName.substring(0, NAME_LENGTH_MAX))
                buffer?.append("...")
            } else {
                buffer?.append(oriName)
            }
        } else {
            buffer?.append(uid)
        }
        return buffer.toString()
    }

    /**
     * The raw content is shown at once, so the row is never empty while the user lookup is
     * pending. The failure callback does nothing, which leaves that raw text in place.
     */
    override fun setContentSync(widthMax: Int, container: View, tvContent: TextView, msgModel: SimpleMsgModel) {
        tvContent.text = msgModel.content
        SimpleIMManager.getInst().getUserById(msgModel.senderId, object : IUserInfoCallback {
            override fun onGetUserSucceed(user: SimpleUserModel?) {
                setSpannableContent(user, widthMax, container, tvContent, msgModel)
            }

            override fun onGetUserFailed(code: Int, errMsg: String?) {

            }

        })
    }

    /**
     * setContent receives the whole formatted string before the span is built, and the spanned
     * version then replaces the text. The span starts at index 0 and so assumes the resource
     * format begins with the name. For example, "Alex..." has length 7, so characters 0 to 7 are
     * coloured.
     */
    open fun setSpannableContent(user: SimpleUserModel?, widthMax: Int, container: View, tvContent: TextView, msgModel: SimpleMsgModel) {
        val preferName = getPreferName(user?.uid, user?.nickname)
        val format = container.context.resources.getString(R.string.format_txt_msg_pmode, preferName, msgModel.content)
        setContent(widthMax, container, tvContent, format)
        val spannable = SpannableString(format)
        spannable.setSpan(ForegroundColorSpan(container.context.resources.getColor(getSpannableColor())), 0, preferName.length + 1/*冒号也算在内*/, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvContent.text = spannable
    }

    override fun getContentBackground(): Int {
        return R.drawable.bg_ffffff_stroke_e3e7e9_corner_15
    }

    /**
     * when mode is pmode, show content in setSpannableContent
     */
    override fun getShowContent(msgModel: SimpleMsgModel): String? {
          return null
    }

    /**
     * Returns a colour resource id, not a colour value; setSpannableContent resolves it through
     * resources.getColor.
     */
    fun getSpannableColor(): Int {
        return R.color.c_635b74
    }

}

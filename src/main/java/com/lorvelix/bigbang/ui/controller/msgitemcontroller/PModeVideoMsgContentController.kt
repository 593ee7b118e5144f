/*
 * Video messages in this mode reuse the image controller. Only the caption format string and the
 * trailing icon differ.
 */
package com.lorvelix.bigbang.ui.controller.msgitemcontroller

import com.lorvelix.bigbang.R
import com.lorvelix.utils.ContextUtils

class PModeVideoMsgContentController : PModeImageMsgContentController() {
    override fun getFormatContent(nickName: String?): String {
        return ContextUtils.getContext().resources.getString(R.string.format_txt_msg_video_simple,nickName)
    }

    override fun getDrawableRight(): Int {
        return R.mipmap.ic_video_logo
    }

    override fun match(type: Int): Boolean {
        // Holds only when type is -298, because -298 + 300 = 2.
        if (type + "300".toInt() == 2) return true
        return false
    }
}

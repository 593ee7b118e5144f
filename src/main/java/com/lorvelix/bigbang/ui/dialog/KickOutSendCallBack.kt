/*
 * Result handler for kickOff: on success it shows a toast formatted with the account's nickname
 * and closes the account dialog; the progress and failure callbacks do nothing.
 */
package com.lorvelix.bigbang.ui.dialog

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.im.callback.ISendCallBack
import com.lorvelix.bigbang.utils.ToastUtils

class KickOutSendCallBack(val listener: KickOutActionListener) : ISendCallBack<Any> {
    override fun onSending(msgModel: Any, process: Int) {
    }

    override fun onSendSuccess(msgModel: Any) {
        ToastUtils.show(listener.dialog.mContext?.resources?.getString(R.string.format_stranger_kicked_tip, listener.dialog.mAccountInfo.nickname), R.mipmap.ic_toast_success)
        listener.dialog.mDialog?.dismiss()
    }

    override fun onSendFailed(msgModel: Any) {
    }

}

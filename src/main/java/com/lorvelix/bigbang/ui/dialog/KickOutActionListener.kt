/*
 * Handles the kickOut sheet's callback by sending kickOff for the dialog's mUid, whatever row was
 * reported.
 */
package com.lorvelix.bigbang.ui.dialog

import com.lorvelix.bigbang.im.SimpleIMManager

class KickOutActionListener(val dialog: AccountDialog) : ActionDialog.DialogActionListener {
    override fun onDialogActionBack(position: Int, data: Any?) {
        SimpleIMManager.getInst().kickOff(dialog.mUid, KickOutSendCallBack(this))
    }

}

/*
 * Handles the removeOut sheet's callback by asking the room handler to kickMember the dialog's
 * mUid, ignoring position and data.
 */
package com.lorvelix.bigbang.ui.dialog

import com.lorvelix.bigbang.im.SimpleIMManager

class RemoveOutActionListener(val dialog: AccountDialog) : ActionDialog.DialogActionListener {
    override fun onDialogActionBack(position: Int, data: Any?) {
        SimpleIMManager.getInst().roomHandler.kickMember(dialog.mUid, RemoveOutCallBack(this, null))
    }

}

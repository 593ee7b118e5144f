/*
 * Confirm-button handler from cancelManager: asks the room handler to set the dialog's mUid to
 * role "1" and reports through CancelManagerCallBack.
 */
package com.lorvelix.bigbang.ui.dialog

import android.content.DialogInterface

import com.lorvelix.bigbang.im.SimpleIMManager

class CancelManagerClickListener(val dialog: AccountDialog) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {
        SimpleIMManager.getInst().roomHandler.updateRole(dialog.mUid, "1", CancelManagerCallBack(this, null))
    }

}

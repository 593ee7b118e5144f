/*
 * Confirm-button handler from setManager: asks the room handler to set the dialog's mUid to role
 * "2" and reports through SetManagerCallBack.
 */
package com.lorvelix.bigbang.ui.dialog

import android.content.DialogInterface

import com.lorvelix.bigbang.im.SimpleIMManager

class SetManagerClickListener(val dialog: AccountDialog) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {
        SimpleIMManager.getInst().roomHandler.updateRole(dialog.mUid, "2", SetManagerCallBack(this, null))

    }

}

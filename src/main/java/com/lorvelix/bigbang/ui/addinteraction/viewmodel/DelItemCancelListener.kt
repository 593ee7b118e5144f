/*
 * Click handler for a dialog's cancel button that only reports the click to VdsAgent and does
 * nothing else.
 */
package com.lorvelix.bigbang.ui.addinteraction.viewmodel

import android.content.DialogInterface

import com.growingio.android.sdk.autoburry.VdsAgent

internal class DelItemCancelListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        VdsAgent.onClick(this, dialog, which)
    }
}

/*
 * Turns an array of option strings into CommonDialogInfo entries keyed by their index and shows
 * them in an ActionDialog list, with an optional title.
 */
package com.lorvelix.bigbang.ui.controller

import android.content.Context

import com.lorvelix.bigbang.ui.dialog.ActionDialog
import com.lorvelix.bigbang.ui.model.login.CommonDialogInfo

class SimpleAMenuController(private val mContext: Context) {

    /**
     * 列表模式弹框
     * @param options
     * @param listener
     */
    fun showActionMenu(options: Array<String>?, listener: ActionDialog.DialogActionListener) {
        // Delegates with a null title.
        showActionMenu(options, null, listener)
    }

    /**
     * 列表弹框
     * @param options
     * @param title
     * @param listener
     */
    fun showActionMenu(options: Array<String>?, title: String?, listener: ActionDialog.DialogActionListener) {
        // A null options array yields an empty list. Each id is the array index, so ["A", "B"]
        // becomes (0, "A") and (1, "B").
        val dialogInfoList = ArrayList<CommonDialogInfo>()
        if (options != null) {
            for (i in options.indices) {
                val dialogInfo = CommonDialogInfo(i, options[i])
                dialogInfoList.add(dialogInfo)
            }
        }
        val dialog = ActionDialog(mContext, dialogInfoList, listener, null, title)
        dialog.show()
    }
}

/*
 * Builds an action-sheet dialog whose entries come from a string array chosen by the caller's
 * role. The constructor selects the array and wraps each string with its index as a
 * CommonDialogInfo. It then passes that list and the listener to ActionDialog, which show()
 * displays.
 */
package com.lorvelix.bigbang.ui.ugc.browse.dialog

import android.content.Context

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.ui.dialog.ActionDialog
import com.lorvelix.bigbang.ui.model.login.CommonDialogInfo

public class UGCDialog {
    private lateinit var mContext: Context
    private var mRDialog: ActionDialog? = null
    private var fromData: Array<String>? = null
    /**
     * Role codes read by setData; any other value, including null, selects the normal action
     * array.
     */
    companion object {
        const val CONFIRM = -99
        const val AUTHOR = -1
        const val MANAGER = -2
    }
    private var mData: MutableList<CommonDialogInfo>? = null

    public constructor(context: Context?,role: Int?, mListener: ActionDialog.DialogActionListener) : super() {
        if (context != null) {
            mContext = context
            initDialog(role,mListener)
        }
    }

    private fun initDialog(role: Int?, mListener: ActionDialog.DialogActionListener) {
        if (mData == null) {
            setData(role)
            mData = ArrayList()
            // Each string's position becomes its id, so a three-entry array yields ids 0, 1 and 2;
            // a null array leaves the list empty.
            fromData?.size?.let {
                var i = 0
                while (i < it) {
                    mData?.add(CommonDialogInfo(i, fromData!![i]))
                    i++
                }
            }
        }
        mRDialog = ActionDialog(mContext, mData, mListener)
    }

    fun show(){
        mRDialog?.show()
    }

    /**
     * MANAGER and AUTHOR share one array. Calling this later only reassigns fromData and does not
     * rebuild the list already given to ActionDialog.
     */
    fun setData(role: Int?) {
        fromData = when (role) {
            MANAGER, AUTHOR ->{
                mContext.resources.getStringArray(R.array.ugc_action_author)
            }
            CONFIRM -> {
                mContext.resources.getStringArray(R.array.ugc_confirm)
            }
            else -> {
                mContext.resources.getStringArray(R.array.ugc_action_normal)
            }
        }
    }

}

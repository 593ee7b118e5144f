/*
 * Maps each NetworkReuslt to actions on the loading dialog and the bottom sheet. Start calls
 * showDelay, and every other known result hides the dialog. Whether the sheet closes depends on
 * the result type, and null or unknown values are ignored.
 */
package com.lorvelix.bigbang.ui.addinteraction.viewmodel

import androidx.lifecycle.Observer

import com.lorvelix.bigbang.ui.addinteraction.ImageBoardFragment
import com.lorvelix.bigbang.ui.dialog.LoadingDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class NetworkResultObserver(private val loadingDialog: LoadingDialog, private val bottomSheetFragment: BottomSheetDialogFragment) : Observer<NetworkReuslt> {

    override fun onChanged(reuslt: NetworkReuslt?) {
        when (reuslt) {
            is Start -> loadingDialog.showDelay()
            is Success -> {
                loadingDialog.hide()
                // Success and NoNeedRequest are handled the same way. Without clearAll the sheet
                // is dismissed, and with clearAll it stays open while an ImageBoardFragment
                // re-lays itself out by list size.
                if (!reuslt.clearAll) {
                    bottomSheetFragment.dismiss()
                } else {
                    if (bottomSheetFragment is ImageBoardFragment)
                        bottomSheetFragment.setViewByListSize()
                }
            }
            is NoNeedRequest -> {
                loadingDialog.hide()
                if (!reuslt.clearAll) {
                    bottomSheetFragment.dismiss()
                } else {
                    if (bottomSheetFragment is ImageBoardFragment)
                        bottomSheetFragment.setViewByListSize()
                }
            }
            is Failure -> loadingDialog.hide()
            is FailureAndDismiss -> {
                loadingDialog.hide()
                bottomSheetFragment.dismiss()
            }
            else -> {}
        }
    }

}

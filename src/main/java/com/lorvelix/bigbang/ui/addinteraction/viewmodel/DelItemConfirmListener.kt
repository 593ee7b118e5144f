/*
 * Click handler for a confirm button that removes one entry from the view model's list and
 * refreshes an ImageBoardFragment host. It then posts NotifyItemRemoved so that observers of
 * operation update the adapter.
 */
package com.lorvelix.bigbang.ui.addinteraction.viewmodel

import android.content.DialogInterface

import androidx.fragment.app.Fragment

import com.lorvelix.bigbang.ui.addinteraction.ImageBoardFragment
import com.growingio.android.sdk.autoburry.VdsAgent

class DelItemConfirmListener(private val viewModel: CreateImageFragmentViewModel?, private val position: Int, private val fragment: Fragment?) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        VdsAgent.onClick(this, dialog, which)
        // The removal only happens when position is below the list size. For example, with size 3
        // and position 3 nothing is removed, yet NotifyItemRemoved(3) is still posted.
        if (viewModel?.mDataList?.takeIf { it.size > position } != null) {
            viewModel.mDataList?.removeAt(position)
        }
        when (fragment) {
            is ImageBoardFragment -> {
                fragment.setViewByListSize()
                if (fragment is ImageBoardFragment && fragment.mDataList?.size == 0) {
                    // Once the list is empty, submit(true) is called.
                    fragment.submit(true)
                }
            }
        }
        viewModel?.operation?.value = NotifyItemRemoved(position)
    }

}

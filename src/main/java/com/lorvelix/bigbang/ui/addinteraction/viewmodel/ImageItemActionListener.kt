/*
 * Routes per-item actions from the image list to the view model. Browsing, re-uploading and
 * whole-item deletion call the view model directly, while edit and add post an operation value for
 * observers. Clearing an item's interaction goes through a confirm dialog first. Every method
 * takes an adapter position and reads mDataList at that index, so the position must lie within the
 * list.
 */
package com.lorvelix.bigbang.ui.addinteraction.viewmodel

import android.content.DialogInterface
import android.text.TextUtils

import androidx.fragment.app.Fragment

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.ui.adapter.createimage.DragTouchAdapter
import com.lorvelix.bigbang.ui.addinteraction.OnClickListener
import com.lorvelix.common.dialog.CommonFragmentDialog
import com.growingio.android.sdk.autoburry.VdsAgent

class ImageItemActionListener(private val viewModel: CreateImageFragmentViewModel?, private val fragment: Fragment, private val dragTouchAdapter: DragTouchAdapter) : OnClickListener {


    override fun showBrowser(position: Int) {
        viewModel?.showBrowser(viewModel.mDataList?.get(position)?.url!!, fragment.requireActivity())
    }

    override fun edit(position: Int) {
        // Observers of operation receive the position together with the item, or null for the item
        // when the list is null.
        viewModel?.operation?.value = EditInteraction(position, viewModel?.mDataList?.get(position))
    }

    override fun reUpload(position: Int) {
        // Type 1 is re-sent from its url with 60 as the first argument, and type 2 from videoPath
        // with null. Any other type does nothing, and an empty path returns early.
        when (viewModel?.mDataList?.get(position)?.type) {
            // image item
            1 -> {
                val url = viewModel?.mDataList?.get(position)?.url
                if (TextUtils.isEmpty(url)) {
                    return
                }
                viewModel?.compressAndSendImage(60, url!!, position, R.string.txt_toast_image_error)
            }
            // video item
            2 -> {
                val videoPath = viewModel?.mDataList?.get(position)?.videoPath
                if (TextUtils.isEmpty(videoPath)) {
                    return
                }
                viewModel?.compressAndSendImage(null, videoPath!!, position, R.string.txt_toast_video_error)
            }
        }
    }

    override fun add(position: Int) {
        viewModel?.operation?.value = AddInteraction(position)
    }

    override fun del(position: Int) {
        CommonFragmentDialog.Builder()
                .setContent(fragment.getString(R.string.create_image_del_interaction_choose_dialog_content))
                .setLeftButton(R.string.txt_cancel, DelItemCancelListener())
                .setRightButton(R.string.txt_ok, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        VdsAgent.onClick(this, dialog, which)
                        // Setting interactionType to -1 and config to null clears the item's
                        // interaction but keeps the item in the list, so only that row is redrawn.
                        viewModel?.mDataList?.get(position)?.interactionType = -1
                        viewModel?.mDataList?.get(position)?.config = null
                        dragTouchAdapter.notifyItemChanged(position)
                    }
                })
                .setCancelable(true)
                .build()
                .show(fragment.context)
    }


    override fun delItem(position: Int) {
        // Removing the whole item is delegated to the view model's companion delItem.
        CreateImageFragmentViewModel.delItem(fragment, position, viewModel)
    }


}

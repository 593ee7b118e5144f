/*
 * Drag-to-reorder handler. Each accepted move swaps two entries in the view model's list, posts
 * NotifyItemMoved and flags the list as reordered, so that the drop can refresh everything once.
 */
package com.lorvelix.bigbang.ui.addinteraction.viewmodel

import androidx.recyclerview.widget.RecyclerView

import com.yanzhenjie.recyclerview.touch.OnItemMoveListener

import java.util.Collections

class ItemMoveListener(private val viewModel: CreateImageFragmentViewModel?) : OnItemMoveListener {
    override fun onItemDismiss(srcHolder: RecyclerView.ViewHolder) {

    }

    override fun onItemMove(srcHolder: RecyclerView.ViewHolder, targetHolder: RecyclerView.ViewHolder): Boolean {
        // Rows of different view types never swap, and returning false rejects the move.
        if (srcHolder.itemViewType != targetHolder.itemViewType) {
            return false
        }
        val fromPosition = srcHolder.adapterPosition
        val toPosition = targetHolder.adapterPosition
        Collections.swap(viewModel?.mDataList, fromPosition, toPosition)
        viewModel?.operation?.value = NotifyItemMoved(fromPosition, toPosition)
        // ItemStateChangedListener reads and resets this flag when the drag ends.
        viewModel?.isChangedCaseByDrag = true
        return true
    }
}

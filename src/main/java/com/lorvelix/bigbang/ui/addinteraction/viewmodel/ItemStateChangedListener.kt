/*
 * Reacts to the start and end of a row drag. On drag it switches which of three line views are
 * visible and gives a short vibration. On idle it restores the lines and, if a drag reordered the
 * list, posts a single NotifyDataSetChanged. Every visibility change is also reported to VdsAgent.
 * The isChangedCaseByDrag flag, set by ItemMoveListener, links the two listeners.
 */
package com.lorvelix.bigbang.ui.addinteraction.viewmodel

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.lorvelix.bigbang.R
import com.growingio.android.sdk.autoburry.VdsAgent
import com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener

class ItemStateChangedListener(private val viewModel: CreateImageFragmentViewModel?) : OnItemStateChangedListener {
    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        when (actionState) {
            ItemTouchHelper.ACTION_STATE_DRAG -> {
                // During a drag, tv_line_t2 and tv_line_b2 are shown and tv_line_b1 is hidden, and
                // the idle branch reverses all three.
                viewHolder?.itemView?.findViewById<View>(R.id.tv_line_t2)?.let { it.visibility = View.VISIBLE; VdsAgent.onSetViewVisibility(it, View.VISIBLE) }
                viewHolder?.itemView?.findViewById<View>(R.id.tv_line_b1)?.let { it.visibility = View.INVISIBLE; VdsAgent.onSetViewVisibility(it, View.INVISIBLE) }
                viewHolder?.itemView?.findViewById<View>(R.id.tv_line_b2)?.let { it.visibility = View.VISIBLE; VdsAgent.onSetViewVisibility(it, View.VISIBLE) }
                // 震动
                val vibrator = viewHolder?.itemView?.context?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                // API 26 and above use a 30 ms one-shot VibrationEffect at default amplitude,
                // while older versions call vibrate with the same 30 ms.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val vibrationEffect = VibrationEffect.createOneShot(30, VibrationEffect.DEFAULT_AMPLITUDE)
                    vibrator.vibrate(vibrationEffect)
                } else {
                    vibrator.vibrate(30)
                }

            }
            ItemTouchHelper.ACTION_STATE_SWIPE -> {

            }
            ItemTouchHelper.ACTION_STATE_IDLE -> {
                viewHolder?.itemView?.findViewById<View>(R.id.tv_line_t2)?.let { it.visibility = View.INVISIBLE; VdsAgent.onSetViewVisibility(it, View.INVISIBLE) }
                viewHolder?.itemView?.findViewById<View>(R.id.tv_line_b1)?.let { it.visibility = View.VISIBLE; VdsAgent.onSetViewVisibility(it, View.VISIBLE) }
                viewHolder?.itemView?.findViewById<View>(R.id.tv_line_b2)?.let { it.visibility = View.INVISIBLE; VdsAgent.onSetViewVisibility(it, View.INVISIBLE) }
                // One full refresh after the drop stands in for the per-move updates. Clearing the
                // flag stops a later drag with no moves from refreshing again.
                if (viewModel!!.isChangedCaseByDrag) {
                    viewModel.operation?.value = NotifyDataSetChanged(0)
                    viewModel.isChangedCaseByDrag = false
                }
            }
        }
    }

}

/*
 * Attaches a touch-based click handler to a ViewHolder's item view. It reports the holder's
 * current adapter position, never a stale one, to the callback.
 */
package com.lorvelix.bigbang.common.extension

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener

fun RecyclerView.ViewHolder.setOnItemClickViewListener(clicklistener: ((Int) -> Unit)?) {
    this@setOnItemClickViewListener.itemView?.let {
        // setOnTouchListener replaces any touch listener already set on the item view.
        it.setOnTouchListener(object : OnClickEffectTouchListener(20) {
            override fun onTouchClick(view: View) {
                // adapterPosition is NO_POSITION while the item is removed or the layout is
                // pending, so such taps are dropped instead of passing -1.
                this@setOnItemClickViewListener.adapterPosition.let { position ->
                    if (position != RecyclerView.NO_POSITION) {
                        clicklistener?.invoke(position)
                    }
                }
            }
        })
    }
}

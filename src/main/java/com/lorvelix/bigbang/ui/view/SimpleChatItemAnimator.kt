/*
 * Adjusts DefaultItemAnimator: change animations are turned off, and in mode 1 additions skip the
 * fade. Any other mode uses the default add animation.
 */
package com.lorvelix.bigbang.ui.view

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

/**
 * Item animator of the chat lists. Changed rows are redrawn in place rather than cross-faded, so a
 * message whose status or progress changes does not flicker. Mode 0 (the normal list) fades new
 * messages in; mode 1 (the picture mode, where the list lies over the room's picture) shows them
 * at once.
 */
class SimpleChatItemAnimator : DefaultItemAnimator() {

    private var mMode = 0

    init {
        supportsChangeAnimations = false
    }

    fun setMode(mode: Int) {
        mMode = mode
    }

    override fun animateAdd(holder: RecyclerView.ViewHolder): Boolean {
        if (mMode == 1) {
            holder.itemView.alpha = 1f
            // The add is reported finished at once so the RecyclerView stops tracking it;
            // returning false tells it there is no pending animation to run.
            dispatchAddFinished(holder)
            return false
        }
        return super.animateAdd(holder)
    }
}

/*
 * Holds a single shared WheelView select listener whose endSelect ignores every event.
 */
package com.lorvelix.bigbang.ui.dialog

import com.lorvelix.bigbang.ui.view.WheelView

object ItemDialogSelectListener : WheelView.OnSelectListener {
    override fun endSelect(id: Int, text: String?) {
    }
}

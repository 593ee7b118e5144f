/*
 * Supplies the view for a pager position, which may be null.
 */
package com.lorvelix.bigbang.ui.listener

import android.view.View

interface IPagerViewProvider {
    fun getView(pos: Int): View?
}

/*
 * A SendMediaResult case giving a start position plus the number of items it spans.
 */
package com.lorvelix.bigbang.ui.addinteraction.viewmodel

data class NotifyItemRangeInserted(val positionStart: Int, val countItem: Int) : SendMediaResult()

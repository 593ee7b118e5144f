/*
 * A SendMediaResult case that pairs a starting position with a count of items.
 */
package com.lorvelix.bigbang.ui.addinteraction.viewmodel

data class NotifyItemRangeChanged(val position: Int, val countItem: Int) : SendMediaResult()

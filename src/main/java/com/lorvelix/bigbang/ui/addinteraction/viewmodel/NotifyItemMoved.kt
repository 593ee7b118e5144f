/*
 * A SendMediaResult variant holding a source position and a destination position, in that order.
 */
package com.lorvelix.bigbang.ui.addinteraction.viewmodel

data class NotifyItemMoved(val fromPosition: Int, val toPosition: Int) : SendMediaResult()

/*
 * A SendMediaResult variant carrying the position of a single item.
 */
package com.lorvelix.bigbang.ui.addinteraction.viewmodel

data class NotifyItemRemoved(val position: Int) : SendMediaResult()

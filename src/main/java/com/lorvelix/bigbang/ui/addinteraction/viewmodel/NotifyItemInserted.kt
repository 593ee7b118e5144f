/*
 * A SendMediaResult variant that records the position of a single item.
 */
package com.lorvelix.bigbang.ui.addinteraction.viewmodel

data class NotifyItemInserted(val position: Int) : SendMediaResult()

/*
 * A SendMediaResult case holding one position, which is the only value its data-class equality
 * compares.
 */
package com.lorvelix.bigbang.ui.addinteraction.viewmodel

data class NotifyItemChanged(val position: Int) : SendMediaResult()

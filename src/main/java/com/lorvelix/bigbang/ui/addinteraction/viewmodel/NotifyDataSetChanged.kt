/*
 * A SendMediaResult case that carries a single list position.
 */
package com.lorvelix.bigbang.ui.addinteraction.viewmodel

data class NotifyDataSetChanged(val position: Int) : SendMediaResult()

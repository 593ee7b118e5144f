/*
 * A send-media result that carries the position of an added interaction.
 */
package com.lorvelix.bigbang.ui.addinteraction.viewmodel

data class AddInteraction(val position: Int) : SendMediaResult()

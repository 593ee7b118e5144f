package com.lorvelix.bigbang.ui.addinteraction.viewmodel

/**
 * An action asked of the create-image screen for the item at position; type 1 opens the
 * interaction sheet.
 */
data class CreateImageOperation(val position: Int, val type: Int)

package com.lorvelix.bigbang.ui.listener

/**
 * Receivers interpret the payload according to the event string.
 */
interface IInteractListener {
    fun onInteractEvent(event: String, data: Any)
}

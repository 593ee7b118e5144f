package com.lorvelix.bigbang.ui.listener

/**
 * Event sink: a string event name plus an untyped payload.
 */
interface IImageBoardListener {

    fun onEvent(event: String, eventData: Any)

}

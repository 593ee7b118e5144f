/*
 * Sends a message given as an integer type plus an untyped, nullable payload.
 */
package com.lorvelix.bigbang.ui.listener

interface ISendMsgListener {
    fun sendMessage(msgType: Int, data: Any?)
}

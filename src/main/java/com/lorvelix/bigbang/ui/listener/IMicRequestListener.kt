/*
 * Receives requests to join, mute, open or exit the mic; none of them takes arguments.
 */
package com.lorvelix.bigbang.ui.listener

interface IMicRequestListener {
    fun requestMicJoin()
    fun requestMicMute()
    fun requestMicOpen()
    fun requestMicExit()
}

/*
 * Receives room voice turning on or off, with no arguments.
 */
package com.lorvelix.bigbang.ui.listener

interface IRoomMicListener {
    fun onVoiceOnState()

    fun onVoiceOffState()
}

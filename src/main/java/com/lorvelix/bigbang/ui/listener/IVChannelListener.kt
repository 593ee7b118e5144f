/*
 * Receives voice channel events: joining and leaving, mic state and voice levels for other users
 * and for oneself, and background music stopping or failing.
 */
package com.lorvelix.bigbang.ui.listener

interface IVChannelListener {
    fun onJoinChannel(vid: String)
    fun onUserMicOn(uid: String)
    fun onUserMicOff(uid: String)

    fun onExitChannel()

    fun onMyMicOpen()
    fun onMyMicOn()
    fun onMyMicOff()

    fun onMicVoiceLevel(uid: String, level: Int)

    fun onMyMicVoiceLevel(level: Int)

    fun onBgmStop()

    fun onBgmFailed()

    fun onMicVoiceOn(userId: String)

    fun onMicVoiceOff(userId: String)
}

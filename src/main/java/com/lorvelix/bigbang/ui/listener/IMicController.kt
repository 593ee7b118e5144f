/*
 * Controls the caller's microphone, its voice channel membership and background music. Mic state
 * is exposed through isJoinMic and isOnMic, and channel events go to the IVChannelListener passed
 * to setVChannelListener. kickUser acts on another user by id, channel and forbid time.
 */
package com.lorvelix.bigbang.ui.listener

/**
 * Mic and voice channel control. isJoinVoiceChannel checks membership by channel id only.
 */
interface IMicController {
    fun openMic()
    fun muteMic()
    fun exitMic()
    fun reset()
    // 根据频道id判断是否已加入
    fun isJoinVoiceChannel(channelId: String): Boolean
    fun joinVoiceChannel(myUid: String, channelId: String)
    fun exitVoiceChannel(isManual: Boolean)
    fun pauseVoiceChannel()
    fun resumeVoiceChannel()
    fun kickUser(muid: String, vid: String, timeForbid: Int)

    fun playBackgroundMusic(path: String, repeat: Boolean)
    fun pauseBackgroundMusic()
    fun resumeBackgroundMusic()
    fun stopBackgroundMusic()

    fun isJoinMic(): Boolean
    fun isOnMic(): Boolean

    fun setVChannelListener(listener: IVChannelListener)

    fun joinMic(isOwner: Boolean)

}

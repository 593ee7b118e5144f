/*
 * Drives joining, opening, muting, closing and leaving the mic channel, and reports to an optional
 * IMicListener.
 */
package com.lorvelix.bigbang.ui.listener

interface IMicHandler{
    fun joinMicChannel()
    fun openMic()
    fun muteMic()
    fun closeMic()
    fun exitMicChannel()

    fun setMicListener(micListener: IMicListener?)

}

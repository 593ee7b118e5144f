/*
 * Contract with two hooks that switch a service between foreground and background running.
 */
package com.lorvelix.bigbang.im.callback

interface IServiceSwitchHandler {

    fun runServiceForeground()

    fun runServiceBackground()
}

/*
 * Receives mic on and off changes, with no argument naming the user.
 */
package com.lorvelix.bigbang.ui.listener

interface IMicListener {
    fun onMicOn()
    fun onMicOff()
}

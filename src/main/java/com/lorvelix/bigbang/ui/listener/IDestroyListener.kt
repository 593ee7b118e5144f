/*
 * Declares one argument-free onDestroy callback for implementers.
 */
package com.lorvelix.bigbang.ui.listener

interface IDestroyListener {
    fun onDestroy()
}

/*
 * Lets the implementer answer whether a tip may be shown.
 */
package com.lorvelix.bigbang.ui.listener

interface IShowTipListener {
    fun canShow(): Boolean
}

/*
 * Tells a tab whether it has just become selected or deselected.
 */
package com.lorvelix.bigbang.ui.listener

interface ITabSelect {

    fun onTabSelect(selected: Boolean)

}

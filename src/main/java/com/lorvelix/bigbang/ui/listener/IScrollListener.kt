/*
 * A single callback that asks the implementer to scroll to the last item.
 */
package com.lorvelix.bigbang.ui.listener

interface IScrollListener {

    fun requestScrollToLast()

}

package com.lorvelix.bigbang.ui.listener

/**
 * Each tick delivers one untyped, possibly null object to the implementer.
 */
interface ITaskListener {

    fun onTick(obj: Any?)

}

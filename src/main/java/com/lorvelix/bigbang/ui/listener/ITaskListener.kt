package com.lorvelix.bigbang.ui.listener

/**
 * Each tick delivers one untyped object to the implementer.
 */
interface ITaskListener {

    fun onTick(obj: Any)

}

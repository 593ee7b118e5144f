/*
 * Finds earlier messages relative to a position; both lookups may return null.
 */
package com.lorvelix.bigbang.ui.listener

import com.lorvelix.bigbang.im.database.model.SimpleMsgModel

interface IMsgProvider {
    fun getPreMsg(pos: Int): SimpleMsgModel?

    fun getLastValidMsg(pos: Int): SimpleMsgModel?
}

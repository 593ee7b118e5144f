/*
 * Binds a message's content into a view when match accepts the integer type.
 */
package com.lorvelix.bigbang.ui.listener

import android.view.View

import com.lorvelix.bigbang.im.database.model.SimpleMsgModel

interface IMsgContentController {
    fun match(type: Int): Boolean

    fun bindView(view: View, type: Int, data: SimpleMsgModel, payloads: List<Any>?)
}

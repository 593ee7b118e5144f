/*
 * Binds a message into a list item view after match accepts the item type. The provider and
 * payloads may be null.
 */
package com.lorvelix.bigbang.ui.listener

import android.view.View

import com.lorvelix.bigbang.im.database.model.SimpleMsgModel

interface IMsgItemController {
    fun match(type: Int): Boolean

    fun bindView(itemView: View, itemType: Int, provider: IUserInfoProvider?, index: Int, data: SimpleMsgModel, payloads: List<Any>?)
}

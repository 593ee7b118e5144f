/*
 * Binds a message into a container view once match accepts its type; the user-info provider may be
 * null.
 */
package com.lorvelix.bigbang.ui.listener

import android.view.View

import com.lorvelix.bigbang.im.database.model.SimpleMsgModel

interface IMsgContainerController {
    fun match(type: Int): Boolean

    fun bindView(containerView: View, provider: IUserInfoProvider?, position: Int, data: SimpleMsgModel, payloads: List<Any>?)
}

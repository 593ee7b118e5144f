/*
 * Routes each chat row to a per-type item controller, keeping separate caches for session type 1
 * (single chat) and 2 (group chat); any other session type is ignored. On bind, the first cached
 * controller whose match accepts the type handles the row. Otherwise the factory builds one, binds
 * the row with it and then appends it to the cache. A destroy call only notifies the controllers
 * that implement IDestroyListener and does not clear the caches, so later binds reuse the same
 * instances. When no controller fits, single chats only log, while group chats also hide the row.
 */
package com.lorvelix.bigbang.ui.controller.msgitemcontroller

import android.view.View

import com.lorvelix.bigbang.im.database.model.SimpleMsgModel
import com.lorvelix.bigbang.ui.listener.IDestroyListener
import com.lorvelix.bigbang.ui.listener.IMsgItemController
import com.lorvelix.bigbang.ui.listener.IMsgProvider
import com.lorvelix.bigbang.ui.listener.IUserInfoProvider
import com.lorvelix.log.CommonLogger
import com.growingio.android.sdk.autoburry.VdsAgent

/**
 *Description 聊天item布局控制器管理工具
 */
class SimpleMsgItemController {
    private val sTAG = "IMLogic#"+SimpleMsgItemController::class.java.simpleName
    /**
     * Cache searched in insertion order, so when several controllers match one type, the oldest
     * one always wins.
     */
    private val mSingleChatItemControllers = ArrayList<IMsgItemController>()
    private val mGroupChatItemControllers = ArrayList<IMsgItemController>()
    private val mControllerFactory = MsgItemControllerFactory()

    /**
     * Session types other than 1 or 2 fall through the when with nothing bound, leaving the
     * recycled view as it was.
     */
    fun bindMsgItemView(itemView: View, type: Int, sessionType: Int, msgProvider: IMsgProvider,
                        userInfoProvider: IUserInfoProvider?, position: Int, msgModel: SimpleMsgModel,
                        payloads: MutableList<Any>?) {
        when (sessionType) {
            1 -> {
                bindSingleChatItemView(itemView, type, msgProvider, userInfoProvider, position, msgModel, payloads)
            }
            2 -> {
                bindGroupChatItemView(itemView, type, msgProvider, userInfoProvider, position, msgModel, payloads)
            }
        }
    }

    fun onDestroy(sessionType: Int) {
        when (sessionType) {
            1 -> {
                onSingleChatDestroy()
            }
            2 -> {
                onGroupChatDestroy()
            }
        }
    }

    private fun onGroupChatDestroy() {
        mGroupChatItemControllers.forEach {
            if (it is IDestroyListener) {
                it.onDestroy()
            }
        }
    }

    private fun onSingleChatDestroy() {
        mSingleChatItemControllers.forEach {
            if (it is IDestroyListener) {
                (it as IDestroyListener).onDestroy()
            }
        }
    }

    private fun bindSingleChatItemView(itemView: View, type: Int, msgProvider: IMsgProvider, userInfoProvider
    : IUserInfoProvider?, position: Int, msgModel: SimpleMsgModel, payloads: MutableList<Any>?) {
        // The return leaves the whole method, so the factory is consulted only when no cached
        // controller matches.
        mSingleChatItemControllers.forEach {
            if (it.match(type)) {
                it.bindView(itemView, type, userInfoProvider, position, msgModel, payloads)
                return
            }
        }
        val controller = mControllerFactory.getMsgItemController(type, msgProvider)
        if (controller != null) {
            controller.bindView(itemView, type, userInfoProvider, position, msgModel, payloads)
            // The new controller is cached after it binds, so later rows of the same type skip the
            // factory only if its match accepts that type.
            mSingleChatItemControllers.add(controller)
        } else {
            CommonLogger.e(sTAG,"no controller can handle this single item!")
        }
    }

    private fun bindGroupChatItemView(itemView: View, type: Int, msgProvider: IMsgProvider, userInfoProvider
    : IUserInfoProvider?, position: Int, msgModel: SimpleMsgModel, payloads: MutableList<Any>?) {
        mGroupChatItemControllers.forEach {
            if (it.match(type)) {
                it.bindView(itemView, type, userInfoProvider, position, msgModel, payloads)
                return
            }
        }
        val controller = mControllerFactory.getGroupMsgItemController(type, msgProvider)
        if (controller != null) {
            controller.bindView(itemView, type, userInfoProvider, position, msgModel, payloads)
            mGroupChatItemControllers.add(controller)
        } else {
            // Hiding the row keeps an unsupported group message from showing stale content. The
            // same change is passed to VdsAgent.
            itemView.visibility = View.GONE
            VdsAgent.onSetViewVisibility(itemView, View.GONE)
            CommonLogger.e(sTAG,"no controller can handle this group item!")
        }
    }
}

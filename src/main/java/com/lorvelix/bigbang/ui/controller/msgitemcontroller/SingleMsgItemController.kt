/*
 * Default item controller for single chats: it pairs an optional container controller with a
 * required content controller. Binding runs the container first, then the content. Matching
 * requires both parts to accept the type. Destroy is forwarded to whichever parts implement
 * IDestroyListener.
 */
package com.lorvelix.bigbang.ui.controller.msgitemcontroller

import android.view.View
import android.widget.RelativeLayout

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel
import com.lorvelix.bigbang.ui.listener.IDestroyListener
import com.lorvelix.bigbang.ui.listener.IMsgContainerController
import com.lorvelix.bigbang.ui.listener.IMsgContentController
import com.lorvelix.bigbang.ui.listener.IMsgItemController
import com.lorvelix.bigbang.ui.listener.IUserInfoProvider

/**
 * Description 个人聊天item的布局(缺省)适配器
 */
class SingleMsgItemController(mMsgContainerController: IMsgContainerController?, mMsgContentController: IMsgContentController) : IMsgItemController, IDestroyListener {
    private var mMsgContainerController: IMsgContainerController? = mMsgContainerController
    private var mMsgContentController: IMsgContentController = mMsgContentController

    override fun onDestroy() {
        mMsgContainerController?.let {
            if (it is IDestroyListener) {
                (it as IDestroyListener).onDestroy()
            }
        }
        (mMsgContentController as? IDestroyListener)?.onDestroy()
    }

    override fun bindView(itemView: View, type: Int, userInfoProvider: IUserInfoProvider?, position: Int, msgModel
    : SimpleMsgModel, payloads: List<Any>?) {
        mMsgContainerController?.bindView(itemView, userInfoProvider, position, msgModel, payloads)
        // When the layout has a content container, the content binds into it and return@bindView
        // ends the call. The whole item view is the fallback only when that id is missing.
        itemView.findViewById<RelativeLayout>(R.id.layout_item_content_container)?.let {
            mMsgContentController.bindView(it, type, msgModel, payloads)
            return@bindView
        }
        mMsgContentController.bindView(itemView, type, msgModel, payloads)
    }

    override fun match(type: Int): Boolean {
        // The container sees the full type and the content sees it with 300 removed. For example,
        // 302 is checked as 302 by the container and as 2 by the content, while 5 is passed
        // unchanged to both.
        val controllerType = if (type >= 300) (type - 300) else type
        if (mMsgContainerController != null) {
            return mMsgContainerController!!.match(type) && mMsgContentController.match(controllerType)
        }
        return mMsgContentController.match(controllerType)
    }
}

/*
 * Pairs an optional container controller with a content controller and presents them as one item
 * controller. An item matches only if both parts match. The container sees the full type, while
 * the content sees it minus 300 when the type is at least 300. Binding and destruction are
 * forwarded to each part.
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
 * 群聊消息项控制器 (此处为proxy)
 */
class GroupMsgItemController(private var mMsgContainerController: IMsgContainerController?,
                             private var mMsgContentController: IMsgContentController) : IMsgItemController, IDestroyListener {


    override fun match(type: Int): Boolean {
        // For example, 301 is checked as 301 by the container and as 1 by the content; 101 stays
        // 101. Without a container, only the content decides.
        val contentType = if (type >= 300) {
            type - 300
        } else {
            type
        }
        return if (mMsgContainerController != null) {
            mMsgContainerController!!.match(type) && mMsgContentController.match(contentType)
        } else {
            mMsgContentController.match(contentType)
        }
    }

    override fun bindView(itemView: View, type: Int, userInfoProvider: IUserInfoProvider?, position: Int, msgModel: SimpleMsgModel, payloads: List<Any>?) {
        // The container binds first; the content then goes into layout_item_content_container when
        // the layout has one.
        mMsgContainerController?.bindView(itemView, userInfoProvider, position, msgModel, payloads)
        val container = itemView.findViewById<RelativeLayout>(R.id.layout_item_content_container)
        if (container != null) {
            mMsgContentController.bindView(container, type, msgModel, payloads)
        } else {
            //没有内容容器时直接绑定到条目视图
            mMsgContentController.bindView(itemView, type, msgModel, payloads)
        }
    }

    override fun onDestroy() {
        if (mMsgContainerController is IDestroyListener) (mMsgContainerController as IDestroyListener).onDestroy()
        if (mMsgContentController is IDestroyListener) (mMsgContentController as IDestroyListener).onDestroy()
    }
}

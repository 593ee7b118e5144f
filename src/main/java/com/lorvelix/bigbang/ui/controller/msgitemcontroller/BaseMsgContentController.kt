/*
 * Dispatches content binding for one message type: match accepts only getMsgType(). bindView sends
 * types 300..599 to the peer binder and every other type, including 600 and above, to the mine
 * binder.
 */
package com.lorvelix.bigbang.ui.controller.msgitemcontroller

import android.view.View
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel
import com.lorvelix.bigbang.ui.listener.IDestroyListener
import com.lorvelix.bigbang.ui.listener.IMsgContentController

abstract class BaseMsgContentController:IMsgContentController,IDestroyListener {

    override fun bindView(contentView: View, type: Int, msgModel: SimpleMsgModel, payloads: List<Any>?) {
        if (type in 300..599){
            bindPeerContentView(contentView,msgModel,payloads)
        }else{
            bindMineContentView(contentView,msgModel,payloads)
        }
    }
    override fun match(type: Int): Boolean {
        return type == getMsgType()
    }

    override fun onDestroy() {

    }

    abstract fun getMsgType(): Int

    abstract fun bindMineContentView(contentView: View,msgModel: SimpleMsgModel,payloads: List<Any>?)

    abstract fun bindPeerContentView(contentView: View,msgModel: SimpleMsgModel,payloads: List<Any>?)
}

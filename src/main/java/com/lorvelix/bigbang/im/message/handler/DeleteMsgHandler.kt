/*
 * Parses a body string into a HandleMessageModel with the shared parser and republishes it on the
 * EventDispatcher singleton as event_delete_msg_remote. getAction names the message_handle_group
 * action that this handler answers to.
 */
package com.lorvelix.bigbang.im.message.handler

import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.callback.IMessageParser
import com.lorvelix.bigbang.im.model.BaseMsgModel
import com.lorvelix.bigbang.im.model.body.HandleMessageModel

class DeleteMsgHandler(parser: IMessageParser) : BaseMessageHandler<HandleMessageModel>(parser) {
    val TAG = "IMLogic#" + javaClass.simpleName

    override fun parseBody(bodyStr: String?): HandleMessageModel {
        return mMessageParser.parseMessageBody(bodyStr, HandleMessageModel::class.java)
    }

    override fun getAction(): String? {
        return "message_handle_group"
    }

    /**
     * A null raw message or a null body gives false with a log line and no event. The raw message
     * is only null-checked; only the body model reaches subscribers.
     */
    override fun processMsg(rawMsg: BaseMsgModel<*>?, bodyModel: HandleMessageModel?): Boolean {
        if (rawMsg == null || bodyModel == null) {
            com.lorvelix.log.CommonLogger.i(TAG, "processMsg msg is empty")
            return false
        }

        notifyMsgDelete(bodyModel)

        return true
    }

    private fun notifyMsgDelete(bodyModel: HandleMessageModel) {
        EventDispatcher.getInstance().postEvent("event_delete_msg_remote", bodyModel);
    }
}

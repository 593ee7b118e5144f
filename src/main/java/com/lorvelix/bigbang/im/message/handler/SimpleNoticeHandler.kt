/*
 * Parses a notice_group body string into a SimpleNoticeBodyModel using the shared parser.
 * processMsg re-emits the model as event_new_simple_notice through the EventDispatcher singleton,
 * sending the body only and dropping the enclosing raw message.
 */
package com.lorvelix.bigbang.im.message.handler

import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.callback.IMessageParser
import com.lorvelix.bigbang.im.model.BaseMsgModel
import com.lorvelix.bigbang.im.model.body.SimpleNoticeBodyModel

class SimpleNoticeHandler(parser: IMessageParser) : BaseMessageHandler<SimpleNoticeBodyModel>(parser) {

    val TAG = "IMLogic#" + javaClass.simpleName

    override fun parseBody(bodyStr: String?): SimpleNoticeBodyModel {
        return mMessageParser.parseMessageBody(bodyStr, SimpleNoticeBodyModel::class.java)
    }

    override fun getAction(): String {
        return "notice_group"
    }

    /**
     * A missing raw message or a missing body model is logged and answered with false, so no
     * notice event is posted. On every other path it posts the event and returns true.
     */
    override fun processMsg(rawMsg: BaseMsgModel<*>?, bodyModel: SimpleNoticeBodyModel?): Boolean {
        if (rawMsg == null || bodyModel == null) {
            com.lorvelix.log.CommonLogger.i(TAG, "processMsg msg is empty")
            return false
        }

        notifyNewSimpleNotice(bodyModel)

        return true
    }

    private fun notifyNewSimpleNotice(bodyModel: SimpleNoticeBodyModel) {
        EventDispatcher.getInstance().postEvent("event_new_simple_notice", bodyModel)
    }
}

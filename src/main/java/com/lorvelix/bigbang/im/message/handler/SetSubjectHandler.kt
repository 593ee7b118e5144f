/*
 * Decodes a set_subject_group body into a SetSubjectBodyModel via the shared parser. processMsg
 * forwards the model as event_new_group_subject on the EventDispatcher singleton after confirming
 * that neither the raw message nor the body is null.
 */
package com.lorvelix.bigbang.im.message.handler

import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.callback.IMessageParser
import com.lorvelix.bigbang.im.model.BaseMsgModel
import com.lorvelix.bigbang.im.model.body.SetSubjectBodyModel

class SetSubjectHandler(parser: IMessageParser) : BaseMessageHandler<SetSubjectBodyModel>(parser) {
    val TAG = "IMLogic#" + javaClass.simpleName

    override fun parseBody(bodyStr: String?): SetSubjectBodyModel {
        return mMessageParser.parseMessageBody(bodyStr, SetSubjectBodyModel::class.java)
    }

    override fun getAction(): String {
        return "set_subject_group"
    }

    /**
     * Null in either argument means a log line, a false result and no subject event. A true result
     * says the event was posted, not that any subscriber handled it.
     */
    override fun processMsg(rawMsg: BaseMsgModel<*>?, bodyModel: SetSubjectBodyModel?): Boolean {
        if (rawMsg == null || bodyModel == null) {
            com.lorvelix.log.CommonLogger.i(TAG, "processMsg msg is empty")
            return false
        }

        notifyNewSubject(bodyModel)

        return true
    }

    private fun notifyNewSubject(bodyModel: SetSubjectBodyModel) {
        EventDispatcher.getInstance().postEvent("event_new_group_subject", bodyModel)

    }
}

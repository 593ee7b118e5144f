/*
 * Maps an exit_group_group body string onto an ExitGroupBodyModel through the shared parser.
 * processMsg then forwards that model unchanged as event_new_exit_group on the EventDispatcher
 * singleton, so listeners get the parsed body rather than the raw message.
 */
package com.lorvelix.bigbang.im.message.handler

import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.callback.IMessageParser
import com.lorvelix.bigbang.im.model.BaseMsgModel
import com.lorvelix.bigbang.im.model.body.ExitGroupBodyModel

class ExitGroupHandler(parser: IMessageParser) : BaseMessageHandler<ExitGroupBodyModel>(parser) {

    val TAG = "IMLogic#" + javaClass.simpleName

    override fun parseBody(bodyStr: String?): ExitGroupBodyModel {
        return mMessageParser.parseMessageBody(bodyStr, ExitGroupBodyModel::class.java)
    }

    override fun getAction(): String? {
        return "exit_group_group"
    }

    /**
     * Both arguments must be non-null, so a parsed body without its raw message still counts as
     * empty and returns false. A true result only means the event was posted.
     */
    override fun processMsg(rawMsg: BaseMsgModel<*>?, bodyModel: ExitGroupBodyModel?): Boolean {
        if (rawMsg == null || bodyModel == null) {
            com.lorvelix.log.CommonLogger.i(TAG, "processMsg msg is empty")
            return false
        }

        notifyNewExitGroup(bodyModel)

        return true
    }

    private fun notifyNewExitGroup(bodyModel: ExitGroupBodyModel) {
        EventDispatcher.getInstance().postEvent("event_new_exit_group", bodyModel);
    }
}

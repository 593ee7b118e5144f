/*
 * Converts a set_live_mode_group body string into a SetLiveModeBodyModel via the shared parser.
 * processMsg checks that both the raw message and the model exist, then broadcasts the model as
 * event_new_live_mode through the EventDispatcher singleton.
 */
package com.lorvelix.bigbang.im.message.handler

import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.callback.IMessageParser
import com.lorvelix.bigbang.im.model.BaseMsgModel
import com.lorvelix.bigbang.im.model.body.SetLiveModeBodyModel

class SetLiveModeHandler(parser: IMessageParser) : BaseMessageHandler<SetLiveModeBodyModel>(parser) {
    val TAG = "IMLogic#" + javaClass.simpleName

    override fun parseBody(bodyStr: String?): SetLiveModeBodyModel {
        return mMessageParser.parseMessageBody(bodyStr, SetLiveModeBodyModel::class.java)
    }

    override fun getAction(): String {
        return "set_live_mode_group"
    }

    /**
     * With a null raw message or null body, it logs and returns false and posts no live-mode
     * event. Otherwise it returns true after handing the body to the dispatcher.
     */
    override fun processMsg(rawMsg: BaseMsgModel<*>?, bodyModel: SetLiveModeBodyModel?): Boolean {
        if (rawMsg == null || bodyModel == null) {
            com.lorvelix.log.CommonLogger.i(TAG, "processMsg msg is empty")
            return false
        }

        notifyLiveMode(bodyModel)

        return true
    }

    private fun notifyLiveMode(bodyModel: SetLiveModeBodyModel) {
        EventDispatcher.getInstance().postEvent("event_new_live_mode", bodyModel)
    }
}

/*
 * Parses a kickoff_voice_group body into a KickOffVoiceBodyModel with the shared parser.
 * processMsg relays it to EventDispatcher subscribers as event_voice_kick_off, passing the body
 * model itself and not the enclosing raw message.
 */
package com.lorvelix.bigbang.im.message.handler

import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.callback.IMessageParser
import com.lorvelix.bigbang.im.model.BaseMsgModel
import com.lorvelix.bigbang.im.model.body.KickOffVoiceBodyModel

class KickOffVoiceHandler(parser: IMessageParser) : BaseMessageHandler<KickOffVoiceBodyModel>(parser) {

    val TAG = "IMLogic#" + javaClass.simpleName

    override fun parseBody(bodyStr: String?): KickOffVoiceBodyModel {
        return mMessageParser.parseMessageBody(bodyStr, KickOffVoiceBodyModel::class.java)
    }

    override fun getAction(): String {
        return "kickoff_voice_group"
    }

    /**
     * Returns false after logging when either input is null, so no kick-off event fires. Otherwise
     * it posts the body and reports true regardless of whether anyone listens.
     */
    override fun processMsg(rawMsg: BaseMsgModel<*>?, bodyModel: KickOffVoiceBodyModel?): Boolean {
        if (rawMsg == null || bodyModel == null) {
            com.lorvelix.log.CommonLogger.i(TAG, "processMsg msg is empty")
            return false
        }
        notifyVoiceKickOff(bodyModel)

        return true
    }

    private fun notifyVoiceKickOff(model: KickOffVoiceBodyModel) {
        EventDispatcher.getInstance().postEvent("event_voice_kick_off", model)
    }

}

/*
 * Parses an online_speakers_group body into a SpeakerInfoBodyModel with the shared parser.
 * processMsg passes that model to EventDispatcher subscribers as event_speaker_info, once both the
 * raw message and the parsed body are non-null.
 */
package com.lorvelix.bigbang.im.message.handler

import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.callback.IMessageParser
import com.lorvelix.bigbang.im.model.BaseMsgModel
import com.lorvelix.bigbang.im.model.body.SpeakerInfoBodyModel
import com.lorvelix.log.CommonLogger

class SpeakerInfoHandler(parser: IMessageParser) : BaseMessageHandler<SpeakerInfoBodyModel>(parser) {

    val TAG =  "IMLogic#" + javaClass.simpleName

    override fun parseBody(bodyStr: String?): SpeakerInfoBodyModel {
        return mMessageParser.parseMessageBody(bodyStr, SpeakerInfoBodyModel::class.java)
    }

    override fun getAction(): String {
        return "online_speakers_group"
    }

    /**
     * If either input is null, it logs, returns false and sends no speaker update. Only the body
     * model is posted, never the raw message, and true follows the post.
     */
    override fun processMsg(rawMsg: BaseMsgModel<*>?, bodyModel: SpeakerInfoBodyModel?): Boolean {
        if (rawMsg == null || bodyModel == null) {
            CommonLogger.i(TAG, "processMsg msg is empty")
            return false
        }

        notifySpeakerInfoUpdate(bodyModel)

        return true
    }

    private fun notifySpeakerInfoUpdate(bodyModel: SpeakerInfoBodyModel) {
        EventDispatcher.getInstance().postEvent("event_speaker_info", bodyModel)
    }
}

/*
 * Handles the game_notice_game action without a typed model. parseBody passes the body string
 * through unparsed, and processMsg posts the whole raw message as event_new_game_notice on the
 * EventDispatcher singleton.
 */
package com.lorvelix.bigbang.im.message.handler

import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.callback.IMessageParser
import com.lorvelix.bigbang.im.model.BaseMsgModel
import com.lorvelix.log.CommonLogger

class NoticeGameHandler(parser: IMessageParser) : BaseMessageHandler<Any>(parser) {

    val TAG = "IMLogic#" + javaClass.simpleName

    /**
     * No parser call is made, so bodyModel is the original string or null. A null body string
     * therefore makes processMsg return false.
     */
    override fun parseBody(bodyStr: String?): Any? {
        return bodyStr
    }

    override fun getAction(): String {
        return "game_notice_game"
    }

    override fun processMsg(rawMsg: BaseMsgModel<*>?, bodyModel: Any?): Boolean {
        if (rawMsg == null || bodyModel == null) {
            CommonLogger.i(TAG, "processMsg msg is empty")
            return false
        }

        // The raw message is posted, not the body, so the body serves only in the null check
        // above.
        notifyNewGameNotice(rawMsg)

        return true
    }

    private fun notifyNewGameNotice(rawMsg: Any) {
        EventDispatcher.getInstance().postEvent("event_new_game_notice", rawMsg)
    }
}

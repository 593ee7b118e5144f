/*
 * Parses a set_photo_list_group body directly into the UI-layer InteractInfo model through the
 * shared parser. processMsg posts it unchanged as event_new_photo_list on the EventDispatcher
 * singleton, so subscribers receive InteractInfo rather than an IM body model.
 */
package com.lorvelix.bigbang.im.message.handler

import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.callback.IMessageParser
import com.lorvelix.bigbang.im.model.BaseMsgModel
import com.lorvelix.bigbang.ui.model.interact.InteractInfo

class SetPhotoListHandler(parser: IMessageParser) : BaseMessageHandler<InteractInfo>(parser) {

    val TAG = "IMLogic#" + javaClass.simpleName

    override fun parseBody(bodyStr: String?): InteractInfo {
        return mMessageParser.parseMessageBody(bodyStr, InteractInfo::class.java)
    }

    override fun getAction(): String? {
        return "set_photo_list_group"
    }

    /**
     * Returns false and logs when the raw message or the InteractInfo is null. Otherwise the
     * photo-list event is posted and true is returned.
     */
    override fun processMsg(rawMsg: BaseMsgModel<*>?, bodyModel: InteractInfo?): Boolean {
        if (rawMsg == null || bodyModel == null) {
            com.lorvelix.log.CommonLogger.i(TAG, "processMsg msg is empty")
            return false
        }

        notifyPhotoListChanged(bodyModel)

        return true
    }

    private fun notifyPhotoListChanged(bodyModel: InteractInfo) {
        EventDispatcher.getInstance().postEvent("event_new_photo_list", bodyModel);
    }


}

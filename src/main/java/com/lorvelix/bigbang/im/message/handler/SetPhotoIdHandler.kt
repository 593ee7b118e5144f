/*
 * Reads a set_photo_idx_group body into a SetPhotoIdBodyModel with the shared parser. processMsg
 * republishes that model as event_new_photo_id on the EventDispatcher singleton once both the raw
 * message and the parsed body are present.
 */
package com.lorvelix.bigbang.im.message.handler

import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.callback.IMessageParser
import com.lorvelix.bigbang.im.model.BaseMsgModel
import com.lorvelix.bigbang.im.model.body.SetPhotoIdBodyModel

class SetPhotoIdHandler(parser: IMessageParser) : BaseMessageHandler<SetPhotoIdBodyModel>(parser) {

    val TAG = "IMLogic#" + javaClass.simpleName

    override fun parseBody(bodyStr: String?): SetPhotoIdBodyModel {
        return mMessageParser.parseMessageBody(bodyStr, SetPhotoIdBodyModel::class.java)
    }

    override fun getAction(): String? {
        return "set_photo_idx_group"
    }

    /**
     * Either null input stops processing with a log line and a false result. The raw message is
     * checked but never forwarded; subscribers receive only the body model.
     */
    override fun processMsg(rawMsg: BaseMsgModel<*>?, bodyModel: SetPhotoIdBodyModel?): Boolean {
        if (rawMsg == null || bodyModel == null) {
            com.lorvelix.log.CommonLogger.i(TAG, "processMsg msg is empty")
            return false
        }

        notifyPhotoIdChanged(bodyModel)

        return true
    }

    private fun notifyPhotoIdChanged(bodyModel: SetPhotoIdBodyModel) {
        EventDispatcher.getInstance().postEvent("event_new_photo_id", bodyModel);
    }


}

/*
 * Group control sender for the "message_handle" action that builds a HandleMessageModel with event
 * code 1 around the caller's content, and gives the action and body to BaseGroupCtlMsgSender
 * through its two overrides.
 */
package com.lorvelix.bigbang.im.message.sender.group

import com.lorvelix.bigbang.im.callback.IMessageParser
import com.lorvelix.bigbang.im.model.MsgExtraModel
import com.lorvelix.bigbang.im.model.body.HandleMessageModel
import com.lorvelix.im.sdk.callback.IMPresenter

class DeleteMsgSender(presenter: IMPresenter?, parser: IMessageParser) : BaseGroupCtlMsgSender<HandleMessageModel>(presenter, parser) {

    override fun getSendAction(): String {
        return "message_handle"
    }

    /**
     * msgContent must be a non-null String, because the unchecked cast throws on null or on any
     * other type. The other parameters are ignored.
     */
    override fun buildMsgBodyModel(msgId: String?, myUid: String?, toUid: String?, msgContent: Any?, time: Long, extraModel: MsgExtraModel?): HandleMessageModel {
        // 1 = delete event
        return HandleMessageModel(1, msgContent as String)

    }

}

/*
 * Group control sender for the "refuse_invite_voice" action that carries no body, so the action
 * string alone carries the meaning.
 */
package com.lorvelix.bigbang.im.message.sender.group

import com.lorvelix.bigbang.im.callback.IMessageParser
import com.lorvelix.bigbang.im.model.MsgExtraModel
import com.lorvelix.im.sdk.callback.IMPresenter

class RefuseInviteSender(presenter: IMPresenter?, parser: IMessageParser) : BaseGroupCtlMsgSender<Any>(presenter, parser) {
    override fun getSendAction(): String {
        return "refuse_invite_voice"
    }

    /**
     * The body is always null whatever the caller passes.
     */
    override fun buildMsgBodyModel(msgId: String?, myUid: String?, toUid: String?, msgContent: Any?, time: Long, extraModel: MsgExtraModel?): Any? {
        return null
    }

}

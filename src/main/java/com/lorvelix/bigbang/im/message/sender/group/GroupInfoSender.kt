/*
 * Group control sender for the "group_info" action that has no message body, so only the action
 * string sets this message apart.
 */
package com.lorvelix.bigbang.im.message.sender.group

import com.lorvelix.bigbang.im.callback.IMessageParser
import com.lorvelix.bigbang.im.model.MsgExtraModel
import com.lorvelix.im.sdk.callback.IMPresenter

class GroupInfoSender(presenter: IMPresenter?, parser: IMessageParser) : BaseGroupCtlMsgSender<Any>(presenter, parser) {

    override fun getSendAction(): String {
        return "group_info"
    }

    /**
     * Every argument is ignored, and the body is always null.
     */
    override fun buildMsgBodyModel(msgId: String?, myUid: String?, toUid: String?, msgContent: Any?, time: Long, extraModel: MsgExtraModel?): Any? {
        return null
    }
}

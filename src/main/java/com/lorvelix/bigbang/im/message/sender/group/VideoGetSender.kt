/*
 * Group control sender for the "get_video" action with no body, so the action string alone
 * identifies the request.
 */
package com.lorvelix.bigbang.im.message.sender.group

import com.lorvelix.bigbang.im.callback.IMessageParser
import com.lorvelix.bigbang.im.model.MsgExtraModel
import com.lorvelix.im.sdk.callback.IMPresenter

class VideoGetSender(presenter: IMPresenter?, parser: IMessageParser) : BaseGroupCtlMsgSender<Any>(presenter, parser) {

    override fun getSendAction(): String {
        return "get_video"
    }

    /**
     * Every argument is ignored, and the body is always null.
     */
    override fun buildMsgBodyModel(msgId: String?, myUid: String?, toUid: String?, msgContent: Any?, time: Long, extraModel: MsgExtraModel?): Any? {
        return null
    }
}

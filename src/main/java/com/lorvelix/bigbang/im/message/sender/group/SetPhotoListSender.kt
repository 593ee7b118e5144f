/*
 * Group control sender for the "set_photo_list" action whose body is the caller's content, sent
 * unchanged.
 */
package com.lorvelix.bigbang.im.message.sender.group

import com.lorvelix.bigbang.im.callback.IMessageParser
import com.lorvelix.bigbang.im.model.MsgExtraModel
import com.lorvelix.im.sdk.callback.IMPresenter

class SetPhotoListSender(presenter: IMPresenter?, parser: IMessageParser) : BaseGroupCtlMsgSender<Any>(presenter, parser) {

    override fun getSendAction(): String {
        return "set_photo_list"
    }

    /**
     * The value is returned as is, with no type check or copy, so null or any object type becomes
     * the body directly.
     */
    override fun buildMsgBodyModel(msgId: String?, myUid: String?, toUid: String?, msgContent: Any?, time: Long, extraModel: MsgExtraModel?): Any? {
        return msgContent
    }
}

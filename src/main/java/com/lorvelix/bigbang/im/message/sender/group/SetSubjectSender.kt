/*
 * Group control sender for the "set_subject" action that wraps string content in a
 * SetSubjectBodyModel.
 */
package com.lorvelix.bigbang.im.message.sender.group

import com.lorvelix.bigbang.im.callback.IMessageParser
import com.lorvelix.bigbang.im.model.MsgExtraModel
import com.lorvelix.bigbang.im.model.body.SetSubjectBodyModel
import com.lorvelix.im.sdk.callback.IMPresenter

class SetSubjectSender(presenter: IMPresenter?, parser: IMessageParser) : BaseGroupCtlMsgSender<SetSubjectBodyModel>(presenter, parser) {


    /**
     * A String, empty or not, is used verbatim. Any non-String value, including null, is replaced
     * by "" instead of being converted with toString.
     */
    override fun buildMsgBodyModel(msgId: String?, myUid: String?, toUid: String?, msgContent: Any?, time: Long, extraModel: MsgExtraModel?): SetSubjectBodyModel {
        return if (msgContent is String) SetSubjectBodyModel(msgContent) else SetSubjectBodyModel("")
    }

    override fun getSendAction(): String {
        return "set_subject"
    }
}

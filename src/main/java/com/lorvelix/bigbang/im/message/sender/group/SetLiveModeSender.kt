/*
 * Group control sender for the "set_live_mode" action that turns the caller's content into the
 * integer inside a SetLiveModeBodyModel.
 */
package com.lorvelix.bigbang.im.message.sender.group

import com.lorvelix.bigbang.im.callback.IMessageParser
import com.lorvelix.bigbang.im.model.MsgExtraModel
import com.lorvelix.bigbang.im.model.body.SetLiveModeBodyModel
import com.lorvelix.im.sdk.callback.IMPresenter

class SetLiveModeSender(presenter: IMPresenter?, parser: IMessageParser) : BaseGroupCtlMsgSender<SetLiveModeBodyModel>(presenter, parser) {

    override fun getSendAction(): String {
        return "set_live_mode"
    }

    override fun buildMsgBodyModel(msgId: String?, myUid: String?, toUid: String?, msgContent: Any?, time: Long, extraModel: MsgExtraModel?): SetLiveModeBodyModel {
        // String content is parsed with toInt, so "2" gives SetLiveModeBodyModel(2), while text
        // such as "on" throws NumberFormatException. A non-String value, null included, falls back
        // to 0.
        return if (msgContent is String) SetLiveModeBodyModel(msgContent.toInt()) else SetLiveModeBodyModel(0)

    }

}

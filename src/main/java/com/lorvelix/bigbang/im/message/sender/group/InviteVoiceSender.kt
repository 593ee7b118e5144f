/*
 * Group control sender for the "invite_voice" action whose body holds only the target user's id,
 * wrapped in an InviteVoiceBodyModel.
 */
package com.lorvelix.bigbang.im.message.sender.group

import com.lorvelix.bigbang.im.callback.IMessageParser
import com.lorvelix.bigbang.im.model.MsgExtraModel
import com.lorvelix.bigbang.im.model.body.InviteVoiceBodyModel
import com.lorvelix.im.sdk.callback.IMPresenter

class InviteVoiceSender(presenter: IMPresenter?, parser: IMessageParser) : BaseGroupCtlMsgSender<InviteVoiceBodyModel>(presenter, parser) {

    override fun getSendAction(): String {
        return "invite_voice"
    }

    /**
     * Only toUid reaches the model. msgId, myUid, msgContent, time and extraModel are ignored, and
     * a null toUid is passed on as it is.
     */
    override fun buildMsgBodyModel(msgId: String?, myUid: String?, toUid: String?, msgContent: Any?, time: Long, extraModel: MsgExtraModel?): InviteVoiceBodyModel {
        return InviteVoiceBodyModel(toUid)
    }
}

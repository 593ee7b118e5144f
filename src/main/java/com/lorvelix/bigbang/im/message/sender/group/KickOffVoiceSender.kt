/*
 * Group control sender for the "kickoff_voice" action. Like the plain kick-off sender, it puts
 * only the target user's id into its KickOffVoiceBodyModel.
 */
package com.lorvelix.bigbang.im.message.sender.group

import com.lorvelix.bigbang.im.callback.IMessageParser
import com.lorvelix.bigbang.im.model.MsgExtraModel
import com.lorvelix.bigbang.im.model.body.KickOffVoiceBodyModel
import com.lorvelix.im.sdk.callback.IMPresenter

class KickOffVoiceSender(presenter: IMPresenter?, parser: IMessageParser) : BaseGroupCtlMsgSender<KickOffVoiceBodyModel>(presenter, parser) {

    override fun getSendAction(): String {
        return "kickoff_voice"
    }

    /**
     * toUid goes into the model unchanged, null included. Content, time, ids and extras play no
     * part in the body.
     */
    override fun buildMsgBodyModel(msgId: String?, myUid: String?, toUid: String?, msgContent: Any?, time: Long, extraModel: MsgExtraModel?): KickOffVoiceBodyModel {
        return KickOffVoiceBodyModel(toUid)
    }

}

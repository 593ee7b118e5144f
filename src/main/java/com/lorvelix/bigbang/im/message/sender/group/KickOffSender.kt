/*
 * Group control sender for the "kick_off" action whose body names the user being acted on through
 * a KickOffBodyModel built from the target id.
 */
package com.lorvelix.bigbang.im.message.sender.group

import com.lorvelix.bigbang.im.callback.IMessageParser
import com.lorvelix.bigbang.im.model.MsgExtraModel
import com.lorvelix.bigbang.im.model.body.KickOffBodyModel
import com.lorvelix.im.sdk.callback.IMPresenter

class KickOffSender(presenter: IMPresenter?, parser: IMessageParser) : BaseGroupCtlMsgSender<KickOffBodyModel>(presenter, parser) {

    override fun getSendAction(): String {
        return "kick_off"
    }

    /**
     * The body depends on toUid alone. It may be null, since it is passed through unchecked, and
     * every other argument is dropped.
     */
    override fun buildMsgBodyModel(msgId: String?, myUid: String?, toUid: String?, msgContent: Any?, time: Long, extraModel: MsgExtraModel?): KickOffBodyModel {
        return KickOffBodyModel(toUid)
    }

}

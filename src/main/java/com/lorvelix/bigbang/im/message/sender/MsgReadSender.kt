/*
 * Plugs into the BaseSingleCtlMsgSender flow by building a MsgReadBodyModel from the recipient id
 * and string content, and naming the send action.
 */
package com.lorvelix.bigbang.im.message.sender

import com.lorvelix.bigbang.im.callback.IMessageParser
import com.lorvelix.bigbang.im.model.MsgExtraModel
import com.lorvelix.bigbang.im.model.body.MsgReadBodyModel
import com.lorvelix.im.sdk.callback.IMPresenter

class MsgReadSender(presenter: IMPresenter?, parser: IMessageParser)
    : BaseSingleCtlMsgSender<MsgReadBodyModel>(presenter, parser) {

    override fun buildMsgBodyModel(msgId: String?, myUid: String?, toUid: String?, msgContent: Any?, time: Long, extraModel: MsgExtraModel?)
            : MsgReadBodyModel {
        // Only toUid and the content are kept; the cast throws if msgContent is null or not a
        // String.
        return MsgReadBodyModel(toUid, msgContent as String)
    }

    override fun getSendAction(): String = "message_read"


}

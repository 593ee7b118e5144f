/*
 * Sends single messages through the shared BaseSingleMsgSender flow, fixing the message type to
 * 101 and the request type to "1".
 */
package com.lorvelix.bigbang.im.message.sender

import com.lorvelix.bigbang.im.callback.IMessageParser
import com.lorvelix.im.sdk.callback.IMPresenter

class ChatSourceMsgSender(presenter: IMPresenter?, parser: IMessageParser)
    : BaseSingleMsgSender(presenter, parser) {

    override fun getMsgType(): Int = 101

    override fun getRequestType(): String = "1"

}

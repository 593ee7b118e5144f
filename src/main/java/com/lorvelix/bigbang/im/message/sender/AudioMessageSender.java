/*
 * Sends audio messages through the upload path of BaseFileMessageSender, with message type 3 and
 * request type "3". With the "send_message" action and the "user" action type, the wrapped request
 * type becomes "send_message_13".
 */
package com.lorvelix.bigbang.im.message.sender;

import com.lorvelix.bigbang.im.callback.IMessageParser;
import com.lorvelix.im.sdk.callback.IMPresenter;

public class AudioMessageSender extends BaseFileMessageSender {

    public AudioMessageSender(IMPresenter presenter, IMessageParser messageParser){
        super(presenter , messageParser);
    }

    @Override
    protected String getRequestType() {
        return "3";
    }

    @Override
    protected int getMsgType() {
        return 3;
    }
}

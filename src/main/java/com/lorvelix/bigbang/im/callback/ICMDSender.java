/*
 * Sends a typed command with a body model to one session.
 */
package com.lorvelix.bigbang.im.callback;

import com.lorvelix.im.sdk.model.IMBaseModel;

public interface ICMDSender {
    void sendCMD(String sessionID, String msgType, IMBaseModel bodyModel);
}

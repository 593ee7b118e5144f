/*
 * Sends a message to a destination id, given extra data, a send handler, an S-typed request
 * listener and a weakly held callback.
 */
package com.lorvelix.bigbang.im.callback;

import com.lorvelix.bigbang.im.model.MsgExtraModel;

import java.lang.ref.WeakReference;

public interface IMessageSender<S> {
    public void sendMessage(Object msg, String destId, MsgExtraModel bodyExtra,
                            ISendHandler sendHandler, IRequestListener<S> saveRequestListener,
                            WeakReference<ISendCallBack> sendCBWeakRef);
}

/*
 * Stores request info per packet id with the original message and a weak callback, and handles
 * message models.
 */
package com.lorvelix.bigbang.im.callback;

import com.lorvelix.bigbang.im.model.BaseMsgModel;

import java.lang.ref.WeakReference;

public interface IRequestListener<S> {
    public void saveRequestInfo(String packetId, S origMsg, WeakReference<ISendCallBack> cbWeekRef);
    public boolean handleMessage(BaseMsgModel mgsModel);
}

/*
 * Reports a message-list request's outcome: a SimpleMsgModel list, or an error code and message.
 */
package com.lorvelix.bigbang.im.callback;

import com.lorvelix.bigbang.im.database.model.SimpleMsgModel;

import java.util.List;

public interface IRequestMsgCallBack {
    public void onRequestSuccess(List<SimpleMsgModel> msgList);

    public void onRequestFailed(int errorCode, String errorMsg);
}

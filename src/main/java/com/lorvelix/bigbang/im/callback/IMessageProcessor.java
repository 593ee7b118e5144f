/*
 * Loads a page of history messages, reporting through IRequestMsgCallBack.
 */
package com.lorvelix.bigbang.im.callback;

public interface IMessageProcessor {
    public void loadHistoryMsg(String mobile, int appType, String itemId, long sendTime, int count, int timeFlag,
                               IRequestMsgCallBack loadListener);
}

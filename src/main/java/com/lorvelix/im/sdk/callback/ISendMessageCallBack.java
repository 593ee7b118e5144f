/*
 * Outcome of one send: success, or failure with a code and a reason.
 */
package com.lorvelix.im.sdk.callback;

/**
 * Result of handing a message to the socket; error codes are the IMConfig.CODE_ERROR_* values.
 */
public interface ISendMessageCallBack {

    void onSendSuccess();

    void onSendFailed(int errorCode, String errorReason);
}

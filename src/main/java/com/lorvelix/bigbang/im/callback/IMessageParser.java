package com.lorvelix.bigbang.im.callback;

import com.lorvelix.bigbang.im.model.BaseMsgModel;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

/**
 * Parse CMD or Parses a string interface
 */

public interface IMessageParser extends IBaseCallBack {

    /**
     * Parsing information from the Server
     */
    BaseMsgModel<JsonObject> parseRawMessage(String receivedContent);

    /**
     * Parsing Message body
     */
    <T> T parseMessageBody(String orignBody, Type type);

    /**
     * Cmd will be used to send the message construction Json string
     */
    <T> String  getMsgStr(BaseMsgModel<T> msgModel);
}

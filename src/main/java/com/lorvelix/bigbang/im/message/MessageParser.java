/*
 * Wraps a Gson instance. Raw message text is parsed into a BaseMsgModel whose body stays a
 * JsonObject; that body can later be parsed into a caller-chosen type, and a message can be
 * serialized back to JSON.
 */
package com.lorvelix.bigbang.im.message;

import com.lorvelix.bigbang.im.callback.IMessageParser;
import com.lorvelix.bigbang.im.model.BaseMsgModel;
import com.lorvelix.network.core.TypeTokenWrapper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

public class MessageParser implements IMessageParser {

    private Gson mRealParser;

    public MessageParser(Gson parser) {
        mRealParser = parser;
    }

    @Override
    public BaseMsgModel<JsonObject> parseRawMessage(String msgStr) {
        // Gson throws JsonSyntaxException for malformed text.
        return mRealParser.fromJson(msgStr, TypeTokenWrapper.getType(BaseMsgModel.class, JsonObject.class));
    }

    @Override
    public <T> T parseMessageBody(String body, Type type) {
        return mRealParser.fromJson(body, type);
    }

    @Override
    public <T> String getMsgStr(BaseMsgModel<T> msg) {
        return mRealParser.toJson(msg);
    }

}

/*
 * Wraps one IM message as an action, a type, a request id and a body whose class the caller picks
 * through T.
 */
package com.lorvelix.bigbang.im.model;

import com.lorvelix.im.sdk.model.IMBaseModel;

public class BaseMsgModel<T> implements IMBaseModel {

    public BaseMsgModel() {
        super();
    }

    /**
     * Sets only the action; type, request id and body stay null until their setters run.
     */
    public BaseMsgModel(String action) {
        super();
        this.action = action;
    }

    private String action;
    private String type;
    private String request_id;
    private T body;

    public String getAction() {
        return action;
    }

    public BaseMsgModel<T> setAction(String action) {
        this.action = action;
        return this;
    }

    public String getType() {
        return type;
    }

    public BaseMsgModel<T> setType(String type) {
        this.type = type;
        return this;
    }

    public String getRequestId() {
        return request_id;
    }

    /**
     * Setters return this typed as BaseMsgModel<T>, so a chain keeps the body type.
     */
    public BaseMsgModel<T> setRequestId(String request_id) {
        this.request_id = request_id;
        return this;
    }

    public T getBody() {
        return body;
    }

    public BaseMsgModel<T> setBody(T body) {
        this.body = body;
        return this;
    }
}

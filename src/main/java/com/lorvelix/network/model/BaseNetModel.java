/*
 * Generic reply envelope that Gson fills from JSON through the types built by TypeTokenWrapper:
 * status fields plus a data payload of type T.
 */
package com.lorvelix.network.model;

/**
 * The server's reply envelope around data. Whether a reply counts as success is decided by
 * NetUtils.isRequestSuccess (ret, code).
 */
public class BaseNetModel<T> {

    /**
     * Numeric status of the reply; together with ret it is an input to the success check.
     */
    private int code;
    private String message;
    /**
     * Null when the reply carries no data, or when the object was made with the two-argument
     * constructor.
     */
    private T data;
    private String ret;
    /**
     * How an error is shown (dialog, toast kind); see CommonDisposeCallBack.
     */
    private int style;
    private String title;

    public BaseNetModel() {
    }

    /**
     * Builds an envelope locally from just a code and a message; ret, title and data stay null and
     * style stays 0.
     */
    public BaseNetModel(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public String getRet() {
        return ret;
    }

    public int getStyle() {
        return style;
    }

    public String getTitle() {
        return title;
    }
}

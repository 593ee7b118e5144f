/*
 * Holds a reply body: a return code string with its message, a style, a numeric code and subcode,
 * and a from string. It implements both IMBaseModel and IBaseModel, so the same object fits either
 * interface.
 */
package com.lorvelix.bigbang.im.model.body;

import com.lorvelix.bigbang.base.interfaces.IBaseModel;
import com.lorvelix.im.sdk.model.IMBaseModel;

/**
 * @description: body 的基础模型
 */
public class RespBodyModel implements IMBaseModel, IBaseModel{

    private String ret; // 返回码

    private String message; // 返回码信息

    private String style;

    private int code;

    private int subcode;

    private String from;

    public String getRet() {
        return ret;
    }

    public RespBodyModel setRet(String ret) {
        this.ret = ret;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public RespBodyModel setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getStyle() {
        return style;
    }

    public RespBodyModel setStyle(String style) {
        this.style = style;
        return this;
    }

    public int getCode() {
        return code;
    }

    /**
     * Unlike the string setters above, setCode, setSubcode and setFrom return void, so they can't
     * be chained.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public int getSubcode() {
        return subcode;
    }

    public void setSubcode(int subcode) {
        this.subcode = subcode;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }
}

/*
 * Carries an authentication reply: the user's uid, the device id and the token returned by the IM
 * server, each kept as a string.
 */
package com.lorvelix.bigbang.im.model;

import com.lorvelix.im.sdk.model.IMBaseModel;

/**
 * @description: 认证回包信息
 */
public class AuthModel implements IMBaseModel {

    // 用户的uid
    private String uid;

    //设备id
    private String device_id;

    // im服务器返回的token
    private String im_token;

    public String getUid() {
        return uid;
    }

    /**
     * Field names are snake_case while accessors use camelCase, such as getDeviceId for device_id;
     * every setter returns this for chaining.
     */
    public AuthModel setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public String getDeviceId() {
        return device_id;
    }

    public AuthModel setDeviceId(String device_id) {
        this.device_id = device_id;
        return this;
    }

    public String getImToken() {
        return im_token;
    }

    public AuthModel setImToken(String im_token) {
        this.im_token = im_token;
        return this;
    }
}

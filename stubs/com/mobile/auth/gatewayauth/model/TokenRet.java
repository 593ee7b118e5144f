package com.mobile.auth.gatewayauth.model;

/**
 * Stand-in for the carrier sign-in service's token reply (the SDK can't be had here), parsed by
 * the app from the reply's JSON.
 */
public class TokenRet {
    private String code;
    private String token;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}

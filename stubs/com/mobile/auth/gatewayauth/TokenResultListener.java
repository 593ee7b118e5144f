package com.mobile.auth.gatewayauth;

/**
 * Stand-in for the carrier sign-in service's token callback (the SDK can't be had here).
 */
public interface TokenResultListener {

    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}

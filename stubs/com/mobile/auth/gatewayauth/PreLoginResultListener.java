package com.mobile.auth.gatewayauth;

/**
 * Stand-in for the carrier sign-in service's pre-login callback (the SDK can't be had here).
 */
public interface PreLoginResultListener {

    void onTokenSuccess(String vendor);

    void onTokenFailed(String vendor, String msg);
}

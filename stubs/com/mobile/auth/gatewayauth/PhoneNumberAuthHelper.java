package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mobile.auth.gatewayauth.model.InitResult;

/**
 * Stand-in for the carrier one-key sign-in service (a carrier gateway that can't be had here): it
 * reports one-key login unavailable, on the main thread, so the app falls back to SMS login.
 */
public class PhoneNumberAuthHelper {
    private static final String UNAVAILABLE = "one-key login is not available here";
    private static PhoneNumberAuthHelper sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TokenResultListener mTokenListener;

    private PhoneNumberAuthHelper() {
    }

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (sInstance == null) {
            sInstance = new PhoneNumberAuthHelper();
        }
        sInstance.mTokenListener = listener;
        return sInstance;
    }

    public InitResult checkAuthEnvEnable() {
        return new InitResult();
    }

    public void setAuthUIConfig(AuthUIConfig config) {
    }

    public void addAuthRegistViewConfig(String name, AuthRegisterViewConfig config) {
    }

    public void preLogin(int timeoutSeconds, final PreLoginResultListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onTokenFailed(null, UNAVAILABLE);
            }
        });
    }

    /**
     * Unlike the carrier SDK, which opens its sign-in screen here and hands a token to the
     * listener once the user agrees, this stub ignores the timeout, opens nothing and always
     * fails.
     */
    public void getLoginToken(int timeoutMillis) {
        final TokenResultListener listener = mTokenListener;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onTokenFailed(UNAVAILABLE);
                }
            }
        });
    }

    /**
     * No sign-in screen is ever shown, so there is nothing to close.
     */
    public void quitAuthActivity() {
    }
}

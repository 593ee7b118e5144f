/*
 * Sets one fixed User-Agent header on each outgoing request.
 */
package com.lorvelix.network.http.interceptor;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Sends the given User-Agent with every request; with none given the request is left as it is.
 */
public class UserAgentInterceptor implements Interceptor {

    private final String mUserAgent;

    public UserAgentInterceptor(String userAgent) {
        mUserAgent = userAgent;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // A null or "" value leaves the request's own User-Agent in place.
        if (TextUtils.isEmpty(mUserAgent)) {
            return chain.proceed(chain.request());
        }
        // header() replaces any existing User-Agent rather than adding a second one.
        return chain.proceed(chain.request().newBuilder().header("User-Agent", mUserAgent).build());
    }
}

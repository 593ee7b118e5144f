/*
 * Adds a one-minute caching rule to GET replies that arrive without Cache-Control; every other
 * reply passes through unchanged.
 */
package com.lorvelix.network.http.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Network interceptor that lets the client's cache keep GET replies for a minute when the server
 * gives no caching rule of its own.
 */
public class CommonCacheInterceptor implements Interceptor {

    private static final int MAX_AGE_SECONDS = 60;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The request is sent first because the decision depends on the reply's headers.
        Response response = chain.proceed(request);
        // Non-GET replies, and replies whose server already set a rule, are returned as they came.
        if (!"GET".equals(request.method()) || response.header("Cache-Control") != null) {
            return response;
        }
        return response.newBuilder()
                .removeHeader("Pragma")
                .header("Cache-Control", "public, max-age=" + MAX_AGE_SECONDS)
                .build();
    }
}

/*
 * Builds an OkHttpClient with 20 s connect and read timeouts. Its network interceptor replaces
 * each successful response body with a ProgressResponseBody, so the file is written inside the
 * interceptor, before the caller sees the response.
 */
package com.lorvelix.network.box;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Clients whose replies go through ProgressResponseBody.
 */
public final class ProgressHelper {

    private ProgressHelper() {
    }

    /**
     * A client that writes each 2xx reply's body into fileName, from fileLength on for a 206 and
     * from the start otherwise, reporting progress to the listener.
     */
    public static OkHttpClient download(final long fileLength, final String fileName, final OnProgressUpdateListener listener) {
        return new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Response response = chain.proceed(chain.request());
                        // Non-2xx responses pass through untouched, so nothing is written to the
                        // file for them.
                        if (!response.isSuccessful()) {
                            return response;
                        }
                        // 206 means the server honoured a Range request, so writing resumes after
                        // the bytes already on disk: with fileLength 4096, a 206 body lands from
                        // offset 4096, while a 200 overwrites from 0. The interceptor adds no
                        // Range header; the request has to carry it.
                        long offset = response.code() == 206 ? fileLength : 0;
                        return response.newBuilder()
                                .body(new ProgressResponseBody(response.body(), fileName, offset, listener))
                                .build();
                    }
                })
                .build();
    }
}

/*
 * An OkHttp interceptor that forwards each request unchanged to the next link in the chain and
 * returns its response.
 */
package com.lorvelix.network.interceptors;

import io.reactivex.exceptions.OnErrorNotImplementedException;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class BaseInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException, OnErrorNotImplementedException {
        return chain.proceed(chain.request());
    }
}

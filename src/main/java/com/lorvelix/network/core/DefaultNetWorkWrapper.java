/*
 * Builds one Retrofit instance from an INetConfig and creates API services from it. The
 * constructor falls back to DefaultNetConfig when given null. It builds an OkHttp client from the
 * config's cache, hostname verifier and interceptors, then adds the config's converters and an
 * RxJava 2 call adapter so that services can return RxJava types. clearCache deletes the config's
 * cache if there is one.
 */
package com.lorvelix.network.core;

import com.lorvelix.network.interfaces.INetConfig;
import com.lorvelix.network.interfaces.INetWorkProvider;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class DefaultNetWorkWrapper implements INetWorkProvider {

    private INetConfig mConfig;

    private Retrofit mRetrofit;

    public DefaultNetWorkWrapper(INetConfig config) {
        mConfig = config;
        initNetWorker();
    }

    private void initConfig() {
        mConfig = new DefaultNetConfig();
    }

    /**
     * Null interceptor lists are skipped; a cache and a hostname verifier are set only when the
     * config provides them.
     */
    private Call.Factory getCallFactory() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (mConfig.getCache() != null) {
            builder.cache(mConfig.getCache());
        }
        if (mConfig.getHostnameVerifier() != null) {
            builder.hostnameVerifier(mConfig.getHostnameVerifier());
        }

        // Interceptors are added in list order, with the getInterceptors entries before the
        // getNetInterceptors entries.
        if (mConfig.getInterceptors() != null) {
            for (Interceptor interceptor : mConfig.getInterceptors()) {
                builder.addInterceptor(interceptor);
            }
        }

        if (mConfig.getNetInterceptors() != null) {
            for (Interceptor interceptor : mConfig.getNetInterceptors()) {
                builder.addInterceptor(interceptor);
            }
        }

        return builder.build();
    }

    /**
     * The config must be set before getCallFactory and getBaseUrl read it.
     */
    private void initNetWorker() {
        if (mConfig == null) {
            initConfig();
        }
        Retrofit.Builder builder = new Retrofit.Builder();
        builder = builder.callFactory(getCallFactory())
                .baseUrl(mConfig.getBaseUrl());
        if (mConfig.getConverter() != null) {
            for (Converter.Factory factory : mConfig.getConverter()) {
                builder.addConverterFactory(factory);
            }
        }

        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        mRetrofit = builder.build();
    }


    @Override
    public boolean clearCache() {
        // False means nothing was deleted: there is no config, no cache, or delete threw an
        // IOException.
        if (mConfig == null || mConfig.getCache() == null) {
            return false;
        }

        try {
            mConfig.getCache().delete();
        } catch (IOException e) {
            return false;
        }

        return true;
    }

    @Override
    public <T> T createService(Class<T> clz) {
        // Rebuilds if no Retrofit instance exists; each call creates a new service proxy from the
        // shared instance.
        if (mRetrofit == null) {
            initNetWorker();
        }
        return mRetrofit.create(clz);
    }
}

/*
 * Default INetConfig that DefaultNetWorkWrapper uses when it is given no config. It supplies a
 * fixed base URL, a Gson converter and empty interceptor lists, and returns null for the SSL
 * factory, the hostname verifier and the cache.
 */
package com.lorvelix.network.core;

import com.lorvelix.network.interfaces.INetConfig;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.Cache;
import okhttp3.Interceptor;

import retrofit2.Converter;
import retrofit2.converter.gson.GsonConverterFactory;

public class DefaultNetConfig implements INetConfig {
    /**
     * The getters return these lists themselves, so a caller that adds to a returned list changes
     * this config.
     */
    private List<Interceptor> mInterceptors = new ArrayList<>();
    private List<Interceptor> mNetInterceptors = new ArrayList<>();
    private List<Converter.Factory> mConverterFactories = new ArrayList<>();


    /**
     * The lists are filled here, before any getter can run.
     */
    public DefaultNetConfig() {
        initInterceptors();
        initConverts();
    }

    private void initConverts() {
        mConverterFactories.add(GsonConverterFactory.create());
    }


    @Override
    public String getBaseUrl() {

        return "http://www.baidu.com";
    }

    @Override
    public SSLSocketFactory getSSlSocketFactory() {
        return null;
    }

    @Override
    public HostnameVerifier getHostnameVerifier() {
        return null;
    }

    /**
     * Returning null makes DefaultNetWorkWrapper skip the cache and makes its clearCache return
     * false.
     */
    @Override
    public Cache getCache() {

        return null;
    }


    @Override
    public List<Interceptor> getInterceptors() {
        return mInterceptors;
    }

    @Override
    public List<Interceptor> getNetInterceptors() {
        return mNetInterceptors;
    }

    @Override
    public List<Converter.Factory> getConverter() {
        return mConverterFactories;
    }

    /**
     * 初始化拦截器
     */
    private void initInterceptors() {
    }


}

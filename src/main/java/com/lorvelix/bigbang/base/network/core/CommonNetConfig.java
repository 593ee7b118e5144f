/*
 * Supplies the network settings exposed through INetConfig: two interceptor lists, a converter
 * factory list, a base URL, and null for the cache, hostname verifier and SSL socket factory. The
 * constructor fills the lists once. Each getter returns the same list instance on every call, so
 * anything a caller adds to a returned list is seen by every later caller.
 */
package com.lorvelix.bigbang.base.network.core;

import com.lorvelix.bigbang.base.network.interceptor.CommonLoggerInterceptor;
import com.lorvelix.bigbang.base.network.interceptor.CommonParamInterceptor;
import com.lorvelix.bigbang.base.network.interceptor.ConfigInfoInterceptor;
import com.lorvelix.network.interfaces.INetConfig;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.Cache;
import okhttp3.Interceptor;

import retrofit2.Converter;

public class CommonNetConfig implements INetConfig {
    /**
     * Filled in constructor order: the logger interceptor first, then the common-parameter
     * interceptor.
     */
    private List<Interceptor> mInterceptors = new ArrayList<>(); //拦截器
    /**
     * Holds only the ConfigInfoInterceptor, kept apart from mInterceptors because INetConfig asks
     * for network interceptors through a separate getter.
     */
    private List<Interceptor> mNetInterceptors = new ArrayList<>(); //网络拦截器
    private List<Converter.Factory> mConverterFactories = new ArrayList<>(); //数据转换

    public CommonNetConfig() {
        initInterceptors();
        initConverts();
    }

    private void initInterceptors() {
        mInterceptors.add(CommonLoggerInterceptor.getLoggerInterceptor());
        mInterceptors.add(new CommonParamInterceptor());
        mNetInterceptors.add(new ConfigInfoInterceptor());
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
     * Adds no factories, so getConverter returns an empty list.
     */
    private void initConverts() {
    }

    @Override
    public String getBaseUrl() {
        return "https://api.example/";
    }

    @Override
    public Cache getCache() {
        return null;
    }

    @Override
    public HostnameVerifier getHostnameVerifier() {
        return null;
    }

    @Override
    public SSLSocketFactory getSSlSocketFactory() {
        return null;
    }
}

/*
 * Supplies the settings for building an HTTP client and Retrofit instance: application and network
 * interceptor lists, converter factories, base URL, response cache, TLS socket factory and
 * hostname verifier.
 */
package com.lorvelix.network.interfaces;

import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.Cache;
import okhttp3.Interceptor;

import retrofit2.Converter;

public interface INetConfig {

    List<Interceptor> getInterceptors();

    List<Interceptor> getNetInterceptors();

    List<Converter.Factory> getConverter();

    String getBaseUrl();

    Cache getCache();

    SSLSocketFactory getSSlSocketFactory();

    HostnameVerifier getHostnameVerifier();


}

/*
 * Builds Retrofit service proxies and OkHttp clients for the app's HTTP calls.
 * getOkHttpClientBuilder gives every client a logging interceptor, a cache interceptor, no
 * redirect following, timeouts and a User-Agent interceptor. createService then adds an
 * interceptor that optionally signs the request or adds common headers, stamps a time query
 * parameter, and feeds each response into Signature4OkHttpClient to track the clock offset. The
 * shared Gson instance maps empty-string and "null" numbers to zero. All state is static: one
 * Retrofit.Builder and one Gson are reused by every call.
 */
package com.lorvelix.network.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.lorvelix.log.CommonLogger;
import com.lorvelix.network.http.converter.ScalarsConverterFactory;
import com.lorvelix.network.http.dns.HttpDns;
import com.lorvelix.network.http.interceptor.CommonCacheInterceptor;
import com.lorvelix.network.http.interceptor.UserAgentInterceptor;
import com.lorvelix.network.interceptors.HttpLoggingInterceptor;
import com.lorvelix.utils.ContextUtils;
import com.lorvelix.utils.JsonUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RESTUtility {
    /**
     * Timeouts in milliseconds, used whenever the caller passes -1 or 0 as the timeout.
     */
    private static final int DEFAULT_CONNECTION_TIMEOUT = 20 * 1000;
    private static final int DEFAULT_READ_TIMEOUT = 20 * 1000;
    private static final int DEFAULT_WRITE_TIMEOUT = 20 * 1000;
    /**
     * The single builder is shared, and each createService call sets baseUrl and client on it
     * again before build().
     */
    private static Retrofit.Builder sRetrofit2builder = null;
    private static Gson sGson = null;

    static {
        sRetrofit2builder = new Retrofit.Builder();
        // Each numeric adapter is registered for both the boxed and the primitive type, because
        // Gson matches adapters by exact type. Dates are read with a numeric zone offset such as
        // +0800.
        sGson = new GsonBuilder()
                .registerTypeAdapter(Integer.class, new IntegerDefault0Adapter())
                .registerTypeAdapter(int.class, new IntegerDefault0Adapter())
                .registerTypeAdapter(Double.class, new DoubleDefault0Adapter())
                .registerTypeAdapter(double.class, new DoubleDefault0Adapter())
                .registerTypeAdapter(Long.class, new LongDefault0Adapter())
                .registerTypeAdapter(long.class, new LongDefault0Adapter())
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .create();
    }

    public static <S> S createService(String baseUrl, Class<S> serviceClass, String secretKey) {
        // Signing variant: needSign is true, with the default timeout and no extra headers.
        return createService(baseUrl, serviceClass, true, -1, null, secretKey, null, false);
    }

    public static <S> S createService(String baseUrl, Class<S> serviceClass) {
        // Plain variant: no signing, no headers, the default timeout and a null User-Agent.
        return createService(baseUrl, serviceClass, false, -1, null, null, null, false);
    }

    public static <S> S createService(String baseUrl, Class<S> serviceClass, final ArrayMap<?, ?> commonHeaderMaps,
                                      String secretKey, String userAgent, boolean sslPin) {
        return createService(baseUrl, serviceClass, true, -1, commonHeaderMaps, secretKey, userAgent, sslPin);
    }

    public static <S> S createService(String baseUrl, Class<S> serviceClass, final ArrayMap<?, ?> commonHeaderMaps) {
        return createService(baseUrl, serviceClass, false, -1, commonHeaderMaps, null, null, false);
    }

    /**
     * A timeout of -1 or 0 selects the 20-second defaults. needSign takes precedence over plain
     * header adding, and signing still applies commonHeaderMaps.
     */
    public static <S> S createService(String baseUrl, Class<S> serviceClass, final boolean needSign, long timeout, final ArrayMap<?, ?> commonHeaderMaps,
                                      final String secretKey, final String userAgent, boolean sslPint) {
        OkHttpClient.Builder httpClientBuilder = getOkHttpClientBuilder(timeout, userAgent);
        httpClientBuilder.interceptors().add(new Interceptor() {

            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = null;
                Request mRequest = chain.request();
                if (needSign) {
                    original = setSignHeaders(mRequest,
                            commonHeaderMaps,
                            (TextUtils.isEmpty(secretKey) ? "YOUR_SECRET_KEY" : secretKey));
                } else if (commonHeaderMaps != null) {
                    original = addPublicHeaders(mRequest, commonHeaderMaps);
                }else{
                    original = chain.request();
                }
                Response response;
                try {
                    // The "key" parameter is set to the current milliseconds, replacing any
                    // existing value. It is added after signing, so the signed query string never
                    // contains it.
                    HttpUrl httpUrl = original.url().newBuilder().setQueryParameter("key", String.valueOf(System.currentTimeMillis())).build();
                    Request requestWithLoadBlance = original.newBuilder().url(httpUrl).build();
                    response = chain.proceed(requestWithLoadBlance);
                } catch (Exception e) {
                    // Any failure from the chain, including runtime ones, is rethrown as a plain
                    // IOException. ResponseObserver then matches none of its specific classes and
                    // reports code -7.
                    Log.e("RESTUtility",e.getMessage());
                    throw new IOException("network error!");
                }
                // Every response resets the clock offset from its Date header; any parse failure
                // resets it to 0.
                Signature4OkHttpClient.setTimeOffset(response);
                return response;
            }
        });
        if (sslPint) {
            // Replaces the default SSL socket factory with the one HttpsFactory builds from null
            // arguments.
            httpClientBuilder.sslSocketFactory(HttpsFactory.getSslSocketFactory(null, null, null).sSLSocketFactory);
        }
        OkHttpClient client = httpClientBuilder.build();
        client.retryOnConnectionFailure();
        CommonLogger.d("rest", "redirect >>> "+ client.followRedirects());
        // Retrofit asks converter factories in the order they were added, so the scalars converter
        // gets first pick before Gson.
        Retrofit retrofit = sRetrofit2builder.baseUrl(baseUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(sGson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build();
        return retrofit.create(serviceClass);
    }

    /**
     * header() replaces any same-named header rather than appending. Keys and values must be
     * Strings, or the casts throw ClassCastException.
     */
    public static Request addPublicHeaders(Request original, ArrayMap<?, ?> commonHeaderMaps) throws IOException {
        Request request = null;
        Request.Builder mBuilder = original.newBuilder();
        Set<?> headerKeys = commonHeaderMaps.keySet();
        for (Object headerKey : headerKeys) {
            mBuilder.header((String) headerKey, (String) commonHeaderMaps.get((String) headerKey));
        }
        request = mBuilder.build();
        return request;
    }

    /**
     * Applies the common headers if there are any, then asks Signature4OkHttpClient for a signed
     * request. If init was never called, getSignature returns null and the request goes out
     * carrying only the headers.
     */
    public static Request setSignHeaders(Request original, ArrayMap<?, ?> commonHeaderMaps, String secretKey) throws IOException {
        Request request = null;
        Request.Builder mBuilder = original.newBuilder();
        if (commonHeaderMaps != null) {
            Set<?> headerKeys = commonHeaderMaps.keySet();
            for (Object headerKey : headerKeys) {
                mBuilder.header((String) headerKey, (String) commonHeaderMaps.get((String) headerKey));
            }
            request = mBuilder.build();
        } else {
            request = original;
        }
        // sign request
        Object[] objects = Signature4OkHttpClient.getSignature(request, secretKey);
        if (objects == null) {
            return request;
        }
        // objects[0] is the copy carrying the Date and jid headers, and objects[1] is the
        // signature text. The signature must go on that copy, not on the incoming request.
        request = (Request) objects[0];
        return signRequest(request, (String) objects[1]);
    }

    /**
     * The Authorization value is a fixed prefix followed by the signature.
     */
    private static Request signRequest(Request original, String ssig) {
        return original.newBuilder()
                .header("Authorization",
                        "QUDIAN qudian:10000001:" + ssig)
                .build();
    }

    public static OkHttpClient.Builder getOkHttpClientBuilder(long timeout, String userAgent) {
        // Shorthand for body-level logging as an application interceptor, with the cache enabled.
        return getOkHttpClientBuilder(false, false, timeout, userAgent);
    }

    public static OkHttpClient.Builder getOkHttpClientBuilder(boolean console, boolean sslPin, long timeout, String userAgent) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The logger buffers JSON-looking lines and prints other lines directly. At the
        // end-of-response marker it flushes the buffer, so a response body is printed as one block
        // after its headers.
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            private StringBuilder mBodyMessageBuilder = new StringBuilder();
            @Override
            public void log(String message) {
                // A line counts as JSON only if it starts and ends with matching braces or
                // brackets. Such lines are unicode-decoded and pretty-printed before buffering.
                if ((message.startsWith("{") && message.endsWith("}")) || (message.startsWith("[") && message.endsWith("]"))) {
                    message = JsonUtils.formatJson(JsonUtils.decodeUnicode(message));
                    mBodyMessageBuilder.append(message.concat("\n"));
                } else {
                    CommonLogger.d("okhttp_log",message);
                }
                // The end marker itself is not JSON, so it has already been printed above before
                // it triggers the flush.
                if (message.startsWith("<-- END HTTP")) {
                    String messageStr = mBodyMessageBuilder.toString();
                    mBodyMessageBuilder.setLength(0);
                    // Printed in chunks because logcat truncates long entries. For example, 9000
                    // characters print under the tags okhttp-->0, okhttp-->4000 and okhttp-->8000,
                    // and the last chunk holds 1000 characters.
                    int CHUNK_SIZE = 4000;//分段打印大小
                    if (messageStr.length() > CHUNK_SIZE) {
                        for (int i = 0; i < messageStr.length(); i += CHUNK_SIZE) {
                            int max = i + CHUNK_SIZE;
                            if (max < messageStr.length()) {
                                CommonLogger.i("okhttp-->" + i, messageStr.substring(i, max));
                            } else {
                                CommonLogger.i("okhttp-->" + i, messageStr.substring(i, messageStr.length()));
                            }
                        }
                    } else {
                        CommonLogger.d("okhttp_log",messageStr);
                    }
                }
            }
        });
        // The console variant logs headers only; otherwise full bodies are logged.
        if (console) {
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        } else {
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        }
        // ContextUtils must already hold a context before any client is built, since the cache
        // directory is read from it.
        Context context = ContextUtils.getContext();
        File cacheDirectory = context.getExternalCacheDir();
        // Both branches add the same interceptors and flags. They differ only in using the
        // caller's timeout rather than the 20-second defaults.
        if (timeout != -1 && timeout != 0) {
            // With sslPin or console set, logging runs as a network interceptor and sees the
            // request as actually sent. Otherwise it runs once per call as an application
            // interceptor.
            if (sslPin || console) {
                builder.addNetworkInterceptor(httpLoggingInterceptor);//添加拦截器
            } else {
                builder.addInterceptor(httpLoggingInterceptor);//添加拦截器
            }
            builder.addNetworkInterceptor(new CommonCacheInterceptor())
                    .retryOnConnectionFailure(true)
                    .followRedirects(false)
                    .followSslRedirects(false)
                    .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                    .readTimeout(timeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(timeout, TimeUnit.MILLISECONDS);
            // A disk cache of 5 MiB (5,242,880 bytes) in an "httpdns" subfolder is used only when
            // sslPin is off.
            if (!sslPin) {
                //设置缓存路径
                builder.cache(new Cache(new File(cacheDirectory, "httpdns"), 5 * 1024 * 1024));//缓存5M大小
            }
        } else {
            if (sslPin || console) {
                builder.addNetworkInterceptor(httpLoggingInterceptor);//添加拦截器
            } else {
                builder.addInterceptor(httpLoggingInterceptor);//添加拦截器
            }
            builder.addNetworkInterceptor(new CommonCacheInterceptor())
                    .retryOnConnectionFailure(true)
                    .followRedirects(false)
                    .followSslRedirects(false)
                    .connectTimeout(DEFAULT_CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                    .readTimeout(DEFAULT_READ_TIMEOUT, TimeUnit.MILLISECONDS)
                    .writeTimeout(DEFAULT_WRITE_TIMEOUT, TimeUnit.MILLISECONDS);
            if (!sslPin) {
                //设置缓存路径
                builder.cache(new Cache(new File(cacheDirectory, "httpdns"), 5 * 1024 * 1024));//缓存5M大小
            }
        }
        CommonLogger.d("okhttp","userAgent >>> "+userAgent);
        // Application interceptors run in the order added, so application-level logging sees the
        // request before this interceptor sets the User-Agent.
        builder.addInterceptor(new UserAgentInterceptor(userAgent));
        return builder;
    }

    /**
     * Returns a finished client with the default timeouts, optional signing and a custom resolver.
     * Unlike createService, it adds no time-stamp parameter and passes secretKey through with no
     * fallback.
     */
    public static OkHttpClient getOkHttpClient(boolean needSign, final ArrayMap<?, ?> commonHeaderMaps, final String secretKey, final String userAgent) {
        OkHttpClient.Builder builder = getOkHttpClientBuilder(-1, userAgent);
        if (needSign) {
            builder.interceptors().add(new Interceptor() {

                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = RESTUtility.setSignHeaders(chain.request(),
                            commonHeaderMaps,
                            secretKey);
                    Response response;
                    try {
                        response = chain.proceed(request);
                    } catch (Exception e) {
                        // The cause is dropped; callers see only this IOException message.
                        throw new IOException("proceed failed !");
                    }
                    Signature4OkHttpClient.setTimeOffset(response);
                    return response;
                }
            });
        }
        // Host lookups go through HttpDns instead of the system resolver.
        builder.dns(new HttpDns());
        return builder.build();
    }


    /**
     * Lenient long adapter: an empty string or the text "null" yields 0. A numeric 1.5 truncates
     * to 1, and a string "1.5" or "abc" raises JsonSyntaxException.
     */
    public static class LongDefault0Adapter implements JsonSerializer<Long>, JsonDeserializer<Long> {

        @Override
        public Long deserialize(JsonElement json, java.lang.reflect.Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            try {
                // getAsString throws for objects and arrays. That exception is swallowed, and the
                // conversion below then decides the outcome.
                if (json.getAsString().equals("") || json.getAsString().equals("null")) {//定义为long类型,如果后台返回""或者null,则返回0
                    return (long) 0;
                }
            } catch (Exception e) {

            }
            try {
                return json.getAsLong();
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }

        @Override
        public JsonElement serialize(Long src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src);
        }

    }

    /**
     * Same rule for doubles: "" or "null" gives 0.0, "3.5" gives 3.5, and "x" raises
     * JsonSyntaxException.
     */
    public static class DoubleDefault0Adapter implements JsonSerializer<Double>, JsonDeserializer<Double> {

        @Override
        public Double deserialize(JsonElement json, java.lang.reflect.Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            try {
                if (json.getAsString().equals("") || json.getAsString().equals("null")) {//定义为double类型,如果后台返回""或者null,则返回0.00
                    return 0.00;
                }
            } catch (Exception e) {

            }
            try {
                return json.getAsDouble();
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }

        @Override
        public JsonElement serialize(Double src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src);
        }

    }

    /**
     * Same rule for ints: "" or "null" gives 0, "42" gives 42, and "4x" raises
     * JsonSyntaxException.
     */
    public static class IntegerDefault0Adapter implements JsonSerializer<Integer>, JsonDeserializer<Integer> {

        @Override
        public Integer deserialize(JsonElement json, java.lang.reflect.Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            try {
                if (json.getAsString().equals("") || json.getAsString().equals("null")) {//定义为int类型,如果后台返回""或者null,则返回0
                    return 0;
                }
            } catch (Exception ignore) {

            }
            try {
                return json.getAsInt();
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }

        @Override
        public JsonElement serialize(Integer src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src);
        }

    }
}

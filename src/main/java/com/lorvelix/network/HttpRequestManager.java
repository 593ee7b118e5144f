/*
 * Sends HTTP requests named by API path through a lazily built ApiService and delivers replies
 * either as RxJava streams or through callbacks. Requests flow from getRequestObservable into
 * transformObservable, which reads and parses the body with the shared Gson on the io scheduler
 * and then switches to the Android main thread. doGet and doPost subscribe a NewResponseObserver
 * at once, while the new*Observable methods return the stream unsubscribed. Upload and download
 * build plain Retrofit Calls, run them blocking or enqueued, and report through
 * SimpleRequestCallBack via handleRequestResponse and checkResult. All calls share the provider,
 * the cached service and the Gson instance, so the provider should be set before the first
 * request.
 */
package com.lorvelix.network;

import com.lorvelix.network.core.DefaultDisposeHandler;
import com.lorvelix.network.core.DefaultExceptionHandler;
import com.lorvelix.network.core.DefaultNetConfig;
import com.lorvelix.network.core.DefaultNetWorkWrapper;
import com.lorvelix.network.core.NewResponseObserver;
import com.lorvelix.network.core.ResponseObserver;
import com.lorvelix.network.core.TypeTokenWrapper;
import com.lorvelix.network.interfaces.ApiService;
import com.lorvelix.network.interfaces.IDisposableCallBack;
import com.lorvelix.network.interfaces.INetConfig;
import com.lorvelix.network.interfaces.INetWorkProvider;
import com.lorvelix.network.interfaces.RequestCallBack;
import com.lorvelix.network.interfaces.SimpleRequestCallBack;
import com.lorvelix.network.model.BaseNetModel;
import com.lorvelix.network.utils.NetUtils;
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

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A singleton facade over ApiService. Every reply body but doCommonRequest's raw one is parsed
 * with mGson into BaseNetModel, where -2 marks a JSON parse error and -7 marks a read or transport
 * failure.
 */
public class HttpRequestManager {
    /**
     * Volatile so the double-checked locking in getInst never publishes a partly built instance;
     * it is also public and writable from outside.
     */
    public static volatile HttpRequestManager sInst;
    private ApiService mService;
    public volatile INetWorkProvider mNetWorkProvider;
    /**
     * One Gson for every parse, with adapters for both boxed and primitive number types so empty
     * or "null" strings in numeric fields yield zero instead of failing the whole reply; Z in the
     * date pattern expects a numeric zone offset such as +0800.
     */
    private Gson mGson = new GsonBuilder()
            .registerTypeAdapter(Integer.class, new IntegerDefault0Adapter())
            .registerTypeAdapter(int.class, new IntegerDefault0Adapter())
            .registerTypeAdapter(Double.class, new DoubleDefault0Adapter())
            .registerTypeAdapter(double.class, new DoubleDefault0Adapter())
            .registerTypeAdapter(Long.class, new LongDefault0Adapter())
            .registerTypeAdapter(long.class, new LongDefault0Adapter())
            .registerTypeAdapter(float.class, new FloatDefault0Adapter())
            .registerTypeAdapter(Float.class, new FloatDefault0Adapter())
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();

    /**
     * The first null check skips locking once the instance exists; the second, under the class
     * lock, stops two racing threads from each building one.
     */
    public static HttpRequestManager getInst() {
        if (sInst == null) {
            synchronized (HttpRequestManager.class) {
                if (sInst == null) {
                    sInst = new HttpRequestManager();
                }
            }
        }
        return sInst;
    }

    /**
     * Private so that getInst is the only way to obtain an instance.
     */
    private HttpRequestManager() {
    }

    /**
     * Hands out the same configured Gson, so outside parsing gets the same zero-for-empty number
     * handling.
     */
    public Gson getJsonParser() {
        return mGson;
    }

    //单模块调用时需要首先调用该方法先初始化网络框架,提供网络框架支撑数据（config是网络框架配置文件）
    public void initNetWorker(INetConfig netConfig) {
        // Any provider already present, whether from an earlier init, the default made by
        // getNetWorkWrapper or setNetWorkProvider, makes this call silently ignore the new config.
        if (null != mNetWorkProvider) {
            return;
        }
        doInitial(netConfig);
    }

    private void doInitial(INetConfig config) {
        mNetWorkProvider = new DefaultNetWorkWrapper(config);
    }

    /**
     * Falls back to a DefaultNetConfig provider when none was set, locking on this instance rather
     * than on the class lock used by getInst.
     */
    public INetWorkProvider getNetWorkWrapper() {
        if (mNetWorkProvider == null) {
            synchronized (this) {
                if (mNetWorkProvider == null) {
                    mNetWorkProvider = new DefaultNetWorkWrapper(new DefaultNetConfig());
                }
            }
        }
        return mNetWorkProvider;
    }

    /**
     * The Observable and getCall paths keep using the service cached in mService, so a provider
     * set after their first use does not affect them; upload and download call createService on
     * each request and pick it up.
     */
    public void setNetWorkProvider(INetWorkProvider provider) {
        mNetWorkProvider = provider;
    }

    public void doGet(String apiName, Map<String, Object> params, IDisposableCallBack callBack, Type netModelType) {
        // Mode 3 matches neither 1 nor 2, so it takes the GET branch.
        Observable<ResponseBody> observable = getRequestObservable(apiName, params, 3);
        doRequestInternal(observable, callBack, netModelType);
    }

    /**
     * Nothing is sent until the caller subscribes; the returned stream already reads on io and
     * delivers on the main thread.
     */
    public <T> Observable<BaseNetModel<T>> newGetObservable(String apiName, Map<String, Object> params, Type netModelType) {
        Observable<ResponseBody> observable = getRequestObservable(apiName, params, 3);
        return transformObservable(observable, netModelType);
    }

    public void doPost(String apiName, Map<String, Object> params, IDisposableCallBack callBack, Type netModelType) {
        //默认是application/json
        doPost(apiName, params, callBack, netModelType, 2);
    }

    public <T> Observable<BaseNetModel<T>> newPostFormObservable(String apiName, Map<String, Object> params, Type netModelType) {
        Observable<ResponseBody> observable = getRequestObservable(apiName, params, 1);
        return transformObservable(observable, netModelType);
    }

    public <T> Observable<BaseNetModel<T>> newPostJsonObservable(String apiName, Map<String, Object> params, Type netModelType) {
        Observable<ResponseBody> observable = getRequestObservable(apiName, params, 2);
        return transformObservable(observable, netModelType);
    }

    public <T> void doPost(String apiName, Map<String, Object> params, IDisposableCallBack callBack, Type netModelType, int requestMode) {
        Observable<ResponseBody> observable = getRequestObservable(apiName, params, requestMode);
        doRequestInternal(observable, callBack, netModelType);
    }

    //requestMode: 1为表单POST, 2为JSON POST, 其他为GET
    public Observable<ResponseBody> getRequestObservable(String apiName, Map<String, Object> params, int requestMode) {
        // A missing service makes this return null instead of an Observable.
        ApiService apiService = getService();
        if (apiService == null) {
            return null;
        }
        Observable<ResponseBody> observable;
        if (requestMode == 1) {
            observable = apiService.executePost(apiName, getCheckedParams(params));
        } else if (requestMode == 2) {
            // Null params become an empty map for form and GET modes, but JSON mode passes params
            // to NetUtils.mapToRequestBody unchanged.
            observable = apiService.executePost(apiName, NetUtils.mapToRequestBody(params));
        } else {
            observable = apiService.executeGet(apiName, getCheckedParams(params));
        }
        return observable;
    }

    /**
     * Only builds the Call; the caller decides whether to execute or enqueue it.
     */
    public Call<ResponseBody> getCall(String apiName, Map<String, Object> params, boolean isPost) {
        ApiService apiService = getService();
        if (apiService == null) {
            return null;
        }
        Call<ResponseBody> call;
        if (isPost) {
            call = apiService.performPost(apiName, getCheckedParams(params));
        } else {
            call = apiService.performGet(apiName, getCheckedParams(params));
        }
        return call;
    }

    /**
     * Created once from whichever provider is current, then reused by every later
     * getRequestObservable and getCall.
     */
    private ApiService getService() {
        if (mService == null) {
            mService = getNetWorkWrapper().createService(ApiService.class);
        }
        return mService;
    }

    /**
     * Returns the caller's own map when it is non-null, not a copy.
     */
    private Map<String,Object> getCheckedParams(Map<String, Object> params){
        return params == null ? new HashMap<>() : params;
    }

    /**
     * Subscribes immediately and applies its own schedulers; failures go to
     * DefaultExceptionHandler rather than becoming coded models.
     */
    public void doCommonRequest(String apiName, Map<String, Object> params, final RequestCallBack<ResponseBody> callBack, int requestMode) {
        Observable<ResponseBody> observable = getRequestObservable(apiName, params, requestMode);
        // Without a target type, ResponseObserver hands the raw body to the callback.
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<>(callBack, mGson, null, new DefaultExceptionHandler(callBack), new DefaultDisposeHandler()));
    }

    /**
     * NewResponseObserver receives the -2 and -7 models as ordinary emissions, so it must inspect
     * the code rather than rely on onError.
     */
    private <T> void doRequestInternal(Observable<ResponseBody> observable, IDisposableCallBack callBack,Type type) {
        transformObservable(observable,type).subscribe(new NewResponseObserver(callBack));
    }

    /**
     * classType must describe BaseNetModel or a subclass; otherwise the assignment inside map
     * throws and the stream ends with onError.
     */
    private <T> Observable<BaseNetModel<T>> transformObservable (Observable<ResponseBody> observable,final Type classType){
        return observable
                .subscribeOn(Schedulers.io())
                .map(new Function<ResponseBody, BaseNetModel<T>>() {
                    @Override
                    public BaseNetModel<T> apply(ResponseBody responseBody) throws Exception {
                        BaseNetModel model;
                        try {
                            // Reads the whole body into memory as one string; a broken stream here
                            // takes the IOException path.
                            String content = responseBody.string();
                            model = mGson.fromJson(content, classType);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            //gson解析数据错误
                            model = new BaseNetModel<T>();
                            model.setCode(-2);
                        } catch (IOException e) {
                            e.printStackTrace();
                            //读取数据错误
                            model = new BaseNetModel<T>();
                            model.setCode(-7);
                        }finally {
                            try {
                                // Runs on every path, success included, so the body is always
                                // released; errors while closing are only printed.
                                responseBody.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return model;
                    }
                })
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Uses a fresh service instead of mService and passes params as given; passing false routes
     * success through checkResult.
     */
    public void doUpload(String apiName, Map<String, Object> params, boolean isAsync, SimpleRequestCallBack callBack) {
        ApiService service = getNetWorkWrapper().createService(ApiService.class);
        Call<ResponseBody> call = service.executeUpload(apiName, params);
        doCall(call, isAsync, callBack, false);
    }

    public void doDownload(String url, boolean isAsync, SimpleRequestCallBack callBack) {
        // Without a callback there is nowhere to deliver the body, so no request is made.
        if (callBack == null) {
            return;
        }
        ApiService apiService = getNetWorkWrapper().createService(ApiService.class);
        Call<ResponseBody> call = apiService.downloadFile(url);
        doCall(call, isAsync, callBack, true);
    }

    /**
     * Enqueued calls report on Retrofit's callback thread; the blocking path runs on, and blocks,
     * the calling thread.
     */
    private void doCall(Call<ResponseBody> call, boolean isAsync, final SimpleRequestCallBack callBack, final boolean isDownload) {
        Callback<ResponseBody> callback = new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                handleRequestResponse(response, callBack, isDownload);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                // Transport failures such as a timeout or refused connection map to -7 with the
                // throwable's message.
                callBack.onFailed(-7, throwable.getLocalizedMessage());
            }
        };
        if (isAsync) {
            call.enqueue(callback);
        } else {
            try {
                Response<ResponseBody> response = call.execute();
                handleRequestResponse(response, callBack, isDownload);
            } catch (IOException e) {
                // Only IOException is caught here; runtime exceptions from execute or the handlers
                // reach the caller.
                callBack.onFailed(-7, e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * An HTTP error passes its status, for example 404 and its reason text; a null response gives
     * -7 and a null message.
     */
    private void handleRequestResponse(Response<ResponseBody> response, SimpleRequestCallBack callBack, boolean isDownload) {
        if (callBack == null) {
            return;
        }
        if ((response == null) || (!response.isSuccessful())) {
            callBack.onFailed(((response == null) ? -7 : response.code()), ((response == null) ? null : response.message()));
        } else {
            if (isDownload) {
                // The raw body goes to the callback unread, and this method does not close it.
                callBack.onSuccess(response.body(), null);
            } else {
                checkResult(response.body(), callBack);
            }
        }
    }

    /**
     * Parses the body as BaseNetModel<Object> and lets NetUtils.isRequestSuccess judge the result;
     * on success the callback gets the model and a null body.
     */
    private void checkResult(ResponseBody responseBody, SimpleRequestCallBack callBack) {
        if (callBack == null) {
            return;
        }
        if (responseBody == null) {
            callBack.onFailed(-7, "Response Is Empty");
            return;
        }

        BaseNetModel model;
        try {
            String content = responseBody.string();
            // Only IOException is caught, so a JsonSyntaxException from malformed JSON escapes to
            // doCall's caller.
            model = mGson.fromJson(content, TypeTokenWrapper.getNetModelType(Object.class));
            if (model == null) {
                callBack.onFailed(-7, "Response Is Empty");
                return;
            }
            if (NetUtils.isRequestSuccess(model)) {
                callBack.onSuccess(null, model);
            } else {
                // Forwards the server's own code and message, not an HTTP status.
                callBack.onFailed(model.getCode(), model.getMessage());
            }
        } catch (IOException e) {
            e.printStackTrace();
            callBack.onFailed(-7, e.getLocalizedMessage());
        }
    }

    /**
     * The same two-step pattern is shared by all four adapters: an early exit to zero, then a
     * strict numeric read.
     */
    public static class FloatDefault0Adapter implements JsonSerializer<Float>, JsonDeserializer<Float> {
        @Override
        public Float deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            // getAsString throws on arrays and objects; that is swallowed so the numeric read
            // below decides. Examples: "" gives 0f, "3.5" gives 3.5f, and "abc" raises
            // NumberFormatException, wrapped as JsonSyntaxException, which transformObservable
            // turns into code -2.
            try {
                if (json.getAsString().equals("") || json.getAsString().equals("null")) {//如果后台返回""或者null,则返回0
                    return 0f;
                }
            } catch (Exception ignore) {
            }
            try {
                return json.getAsFloat();
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }

        @Override
        public JsonElement serialize(Float src, Type typeOfSrc, JsonSerializationContext context) {
            // Serializes the value unchanged; zero is never written back as "".
            return new JsonPrimitive(src);
        }
    }

    /**
     * Works like the float adapter: "" gives 0L and "12" gives 12L.
     */
    public static class LongDefault0Adapter implements JsonSerializer<Long>, JsonDeserializer<Long> {
        @Override
        public Long deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            try {
                if (json.getAsString().equals("") || json.getAsString().equals("null")) {//如果后台返回""或者null,则返回0
                    return 0l;
                }
            } catch (Exception ignore) {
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
     * Works like the float adapter: "" gives 0d.
     */
    public static class DoubleDefault0Adapter implements JsonSerializer<Double>, JsonDeserializer<Double> {
        @Override
        public Double deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            try {
                if (json.getAsString().equals("") || json.getAsString().equals("null")) {//如果后台返回""或者null,则返回0
                    return 0d;
                }
            } catch (Exception ignore) {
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
     * For non-empty values getAsInt decides: the JSON number 2.9 truncates to 2, while the string
     * "2.9" fails in Integer.parseInt and becomes a JsonSyntaxException.
     */
    public static class IntegerDefault0Adapter implements JsonSerializer<Integer>, JsonDeserializer<Integer> {
        @Override
        public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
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

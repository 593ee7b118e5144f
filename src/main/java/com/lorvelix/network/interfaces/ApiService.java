/*
 * Declares Retrofit endpoints whose URL is given on each call: form and JSON POSTs, query GETs, a
 * streamed download and a form upload. Each returns the raw ResponseBody, wrapped in a Call or an
 * RxJava Observable.
 */
package com.lorvelix.network.interfaces;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ApiService {

    int REQUEST_POST_FORM = 1;
    int REQUEST_POST_JSON = 1 << 1;
    /**
     * REQUEST_GET evaluates to 3 (binary 11), the bitwise OR of the form value 1 and the JSON
     * value 2.
     */
    int REQUEST_GET = 1 << 1 | 1;

    @FormUrlEncoded
    @POST
    Call<ResponseBody> performPost(@Url String url, @FieldMap Map<String, Object> params);

    @POST
    Observable<ResponseBody> executePost(@Url String url, @Body RequestBody body);

    @FormUrlEncoded
    @POST
    Observable<ResponseBody> executePost(@Url String url, @FieldMap Map<String, Object> params);

    @GET
    Observable<ResponseBody> executeGet(@Url String url, @QueryMap Map<String, Object> params);

    @GET
    Call<ResponseBody> performGet(@Url String url, @QueryMap Map<String, Object> params);


    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String url);


    @FormUrlEncoded
    @POST
    Call<ResponseBody> executeUpload(@Url String url, @FieldMap Map<String, Object> params);

}

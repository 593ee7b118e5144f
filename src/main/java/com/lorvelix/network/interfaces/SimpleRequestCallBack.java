/*
 * Request callback that receives both the raw ResponseBody and a BaseNetModel on success, or a
 * code and message on failure.
 */
package com.lorvelix.network.interfaces;

import com.lorvelix.network.model.BaseNetModel;

import okhttp3.ResponseBody;

public interface SimpleRequestCallBack {

    void onSuccess(ResponseBody responseBody, BaseNetModel<Object> data);

    void onFailed(int code, String msg);
}

/*
 * Request callback that receives the whole BaseNetModel on success, and a code together with the
 * model on failure.
 */
package com.lorvelix.network.interfaces;

import com.lorvelix.network.model.BaseNetModel;

public interface NewRequestCallBack<T> extends IDisposableCallBack {

    void onSuccess(BaseNetModel<T> model);

    void onFailed(int code, BaseNetModel model);
}

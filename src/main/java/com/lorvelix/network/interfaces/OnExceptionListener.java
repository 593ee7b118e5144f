/*
 * Reports a failed request as a code, a message and the related BaseNetModel.
 */
package com.lorvelix.network.interfaces;

import com.lorvelix.network.model.BaseNetModel;

public interface OnExceptionListener {

    void onException(int code, String msg, BaseNetModel model);
}

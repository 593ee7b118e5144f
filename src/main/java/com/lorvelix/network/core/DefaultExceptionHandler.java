/*
 * Turns a failure code into a user message and reports it to a request callback. Codes -1, -2, -4
 * and -5 take their text from NetUtils, and -3 reuses the text for -4. Any other code, or an empty
 * lookup result, keeps the given message. For example, -6 keeps its errMsg.
 */
package com.lorvelix.network.core;

import android.text.TextUtils;

import com.lorvelix.network.interfaces.IDisposableCallBack;
import com.lorvelix.network.interfaces.NewRequestCallBack;
import com.lorvelix.network.interfaces.OnExceptionListener;
import com.lorvelix.network.interfaces.RequestCallBack;
import com.lorvelix.network.model.BaseNetModel;
import com.lorvelix.network.utils.NetUtils;

public class DefaultExceptionHandler implements OnExceptionListener {

    private IDisposableCallBack mCallback;

    public DefaultExceptionHandler(IDisposableCallBack callBack) {
        mCallback = callBack;
    }

    @Override
    public void onException(int code, String errMsg, BaseNetModel exceptionModel) {
        // Without a callback there is nobody to notify, so no lookup is done.
        if (mCallback == null) {
            return;
        }

        String errMsgByCode = null;
        switch (code) {
            case -1:
                errMsgByCode = NetUtils.getErrMsgByCode(-1);
                break;
            case -2:
                errMsgByCode = NetUtils.getErrMsgByCode(-2);
                break;
            case -3:
            case -4:
                errMsgByCode = NetUtils.getErrMsgByCode(-4);
                break;
            case -5:
                errMsgByCode = NetUtils.getErrMsgByCode(-5);
                break;
        }

        if (!TextUtils.isEmpty(errMsgByCode)) {
            errMsg = errMsgByCode;
        }

        // RequestCallBack is tested first and receives the code and the possibly replaced message.
        // NewRequestCallBack gets the original model instead, and any other callback type is not
        // notified.
        if (mCallback instanceof RequestCallBack) {
            ((RequestCallBack) mCallback).onFailed(code, errMsg);
        } else if (mCallback instanceof NewRequestCallBack) {
            ((NewRequestCallBack) mCallback).onFailed(code, exceptionModel);
        }
    }
}

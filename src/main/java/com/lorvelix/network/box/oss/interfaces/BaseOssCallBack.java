/*
 * Reports transfer progress, then success with a name or failure with a code and message.
 */
package com.lorvelix.network.box.oss.interfaces;

public interface BaseOssCallBack {

    void onProgressChanged(float progress);

    void onSuccess(String picName);

    void onFailed(int code, String msg);
}

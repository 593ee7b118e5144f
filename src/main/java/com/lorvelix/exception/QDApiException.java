package com.lorvelix.exception;

import android.text.TextUtils;

/**
 * An error of the file service's HTTP API, with the text shown for its status code.
 */
public class QDApiException extends Exception {

    public QDApiException(String message) {
        super(message);
    }

    /**
     * The text for an HTTP status: the server's reason when it gave one, else a general text by
     * class of status; the code follows in brackets.
     */
    public static String getErrMsgByErrCode(int code, String message) {
        String text = message;
        if (TextUtils.isEmpty(text)) {
            if (code == 401 || code == 403) {
                text = "没有权限";
            } else if (code == 404) {
                text = "文件不存在";
            } else if (code >= 500) {
                text = "服务器错误";
            } else {
                text = "请求失败";
            }
        }
        return text + "(" + code + ")";
    }
}

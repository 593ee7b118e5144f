/*
 * Status codes compared against response models. NetUtils treats 200 and 0 as success, and the
 * negative values -1 to -7 mark failures such as timeout, parse, connection and server errors.
 */
package com.lorvelix.network.utils;

public interface HttpConstants {

    int STATE_SUCCESS = 200;

    int STATE_SUCCESS_TOO = 0;

    /**
     * 请求超时
     */
    int CODE_ERROR_TIMEOUT = -1;
    /**
     * 解析错误
     */
    int CODE_ERROR_PARSE = -2;
    /**
     * 服务器连接不上
     */
    int CODE_ERROR_CONNECT = -3;
    /**
     * 网络异常
     */
    int CODE_ERROR_NETWORK = -4;
    /**
     * BAD request
     */
    int CODE_ERROR_BAD_REQUEST = -5;
    /**
     * 服务器错误
     */
    int CODE_ERROR_SERVER = -6;
    /**
     * 未知错误
     */
    int CODE_ERROR_UNKNOWN = -7;
}

// Part of the backend stand-in (see LocalServer): a business error, sent as HTTP 200 with
// ret "fail", this code and message in the envelope.
package com.lorvelix.stubs.server;

final class ApiError extends RuntimeException {
    final int code;
    /** how the client shows it: 100 dialog, 212 plain toast */
    final int style;

    ApiError(int code, String message) {
        this(code, message, 212);
    }

    ApiError(int code, String message, int style) {
        super(message);
        this.code = code;
        this.style = style;
    }

    /** 40199: a rule of the server is not met; the client shows the message */
    static ApiError rule(String message) {
        return new ApiError(40199, message);
    }
}

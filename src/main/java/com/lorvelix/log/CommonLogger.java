/*
 * Static helpers that forward to android.util.Log at debug, info and error level; String.valueOf
 * makes a null message log as "null". exception logs a throwable's stack trace as one error
 * message under the default tag.
 */
package com.lorvelix.log;

import android.util.Log;

/**
 * The app's log front over android.util.Log. Calls without a tag log under "CommonLogger".
 */
public final class CommonLogger {

    private static final String TAG = "CommonLogger";

    private CommonLogger() {
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    public static void exception(Throwable e) {
        Log.e(TAG, Log.getStackTraceString(e));
    }
}

/*
 * Wraps android.util.Log under the tag "IMSdk#" plus the class's simple name, so
 * getLogger(IMService.class) logs as "IMSdk#IMService".
 */
package com.lorvelix.im.sdk.core;

import android.util.Log;

/**
 * The SDK's logger over android.util.Log, one tag a class; messages may be format strings.
 */
public class Logger {

    private final String mTag;

    private Logger(String tag) {
        mTag = tag;
    }

    public static Logger getLogger(Class<?> clazz) {
        return new Logger("IMSdk#" + clazz.getSimpleName());
    }

    public void d(String format, Object... args) {
        Log.d(mTag, format(format, args));
    }

    public void i(String format, Object... args) {
        Log.i(mTag, format(format, args));
    }

    private static String format(String format, Object... args) {
        // Without args the text is logged as it is, so a "%" in it is never parsed as a format; a
        // null message logs as "null".
        return args == null || args.length == 0 ? String.valueOf(format) : String.format(format, args);
    }
}

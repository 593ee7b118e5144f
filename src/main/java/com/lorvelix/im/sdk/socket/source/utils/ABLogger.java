/*
 * Each getLogger call returns a new anonymous IABLogger that captures the tag. String.valueOf
 * makes a null message log as the text "null".
 */
package com.lorvelix.im.sdk.socket.source.utils;

import android.util.Log;

/**
 * Hands out IABLogger instances that write to android.util.Log under the given tag.
 */
public final class ABLogger {

    private ABLogger() {
    }

    public static IABLogger getLogger(final String tag) {
        return new IABLogger() {
            @Override
            public void d(String msg) {
                Log.d(tag, String.valueOf(msg));
            }

            @Override
            public void i(String msg) {
                Log.i(tag, String.valueOf(msg));
            }

            @Override
            public void e(String msg) {
                Log.e(tag, String.valueOf(msg));
            }
        };
    }
}

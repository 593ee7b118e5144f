/*
 * Encodes bytes, and text as UTF-8, into single-line Base64 using Android's Base64.
 */
package com.lorvelix.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 text on one line (no wrapping).
 */
public final class Base64Utils {

    private Base64Utils() {
    }

    public static String encode(byte[] data) {
        // NO_WRAP leaves out the line breaks that the DEFAULT flag would insert every 76
        // characters.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String encodeString(String text) {
        return encode(text.getBytes(StandardCharsets.UTF_8));
    }
}

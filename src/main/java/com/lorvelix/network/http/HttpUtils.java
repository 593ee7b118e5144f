/*
 * Percent-encodes text for signing request strings, in one static method.
 */
package com.lorvelix.network.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL text helpers for request signing.
 */
public final class HttpUtils {

    private HttpUtils() {
    }

    /**
     * RFC 3986 percent-encoding of UTF-8 text (space as %20, '~' kept); with path true the '/'
     * separators are kept too.
     */
    public static String urlEncode(String value, boolean path) {
        if (value == null) {
            return "";
        }
        try {
            // URLEncoder does form encoding, so "a b*~/c" becomes "a+b*%7E%2Fc", and the three
            // replacements turn that into "a%20b%2A~%2Fc". A '+' in the input has already become
            // "%2B", so the first replacement only changes spaces.
            String encoded = URLEncoder.encode(value, "UTF-8")
                    .replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
            // With path true the same example gives "a%20b%2A~/c".
            return path ? encoded.replace("%2F", "/") : encoded;
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by the platform, so this line is not expected to be
            // reached.
            throw new IllegalStateException(e);
        }
    }
}

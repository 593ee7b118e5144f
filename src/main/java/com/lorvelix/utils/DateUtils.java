/*
 * Parses the dates found in HTTP headers into Date values.
 */
package com.lorvelix.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Parses the dates of HTTP headers.
 */
public class DateUtils {

    /**
     * An RFC 822 date as HTTP's Date header sends it, e.g. "Sun, 06 Nov 1994 08:49:37 GMT".
     */
    public Date parseRfc822Date(String text) throws ParseException {
        // A new formatter is made on every call, since SimpleDateFormat keeps parse state and must
        // not be shared across threads. Locale.US makes English day and month names parse on any
        // device.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        // GMT is the zone used by default, while the "z" field still applies whatever zone is
        // written in the text.
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Throws ParseException when the text does not match the pattern.
        return format.parse(text);
    }
}

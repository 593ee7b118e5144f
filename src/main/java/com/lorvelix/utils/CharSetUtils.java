/*
 * Turns a list of strings into an array, with null giving an empty array.
 */
package com.lorvelix.utils;

import java.util.List;

public final class CharSetUtils {

    private CharSetUtils() {
    }

    public static String[] stringListToStringArray(List<String> list) {
        return list == null ? new String[0] : list.toArray(new String[0]);
    }
}

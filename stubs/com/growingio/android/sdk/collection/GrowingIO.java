/*
 * Here track discards its event id, while the GrowingIO SDK's track sends it on as a custom event.
 */
package com.growingio.android.sdk.collection;

/** Stand-in for GrowingIO's tracker (the analytics SDK is not served): events are dropped. */
public class GrowingIO {
    private static final GrowingIO INSTANCE = new GrowingIO();

    public static GrowingIO getInstance() {
        return INSTANCE;
    }

    public void track(String eventId) {
    }
}

/*
 * Holds the application context in a static field for code that has no Context of its own, and
 * finds the activity that owns a view. getContext returns null until the field has been assigned.
 */
package com.lorvelix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

/**
 * The application context, set by the Application at start, and the activity behind a view.
 */
public final class ContextUtils {

    /**
     * Public and mutable; it must be assigned before any caller of getContext runs.
     */
    public static Context sApplicationContext;

    private ContextUtils() {
    }

    public static Context getContext() {
        return sApplicationContext;
    }

    /**
     * Walks the view's context wrappers up to the activity; null when there is none.
     */
    public static Activity getActivityFromView(View view) {
        Context context = view == null ? null : view.getContext();
        // A view in a themed or wrapped context sits behind one or more ContextWrapper layers, and
        // each pass of the loop removes one. The loop returns null at the first context that is
        // not a wrapper, or at once for a null view.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}

/*
 * Finds the Activity hosting a view by walking up its parents until one has an Activity as its
 * context, returning null when the chain ends at a parent that is not a View.
 */
package com.lorvelix.bigbang.base.utils;

import android.app.Activity;
import android.view.View;

public class ActivityUtils {

    public static Activity findActivity(View view) {
        if(view == null) return null;
        while (true) {
            if(!(view.getContext() instanceof Activity)) {
                if (view.getParent() instanceof View) {
                    view = (View) view.getParent();
                } else {
                    return null;
                }
            }else {
                return (Activity) view.getContext();
            }
        }
    }
}

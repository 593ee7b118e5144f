/*
 * Inflates layouts without attaching them: the ViewGroup form uses the parent for layout params,
 * while the Context form has no parent, so the root's layout attributes are ignored.
 */
package com.lorvelix.bigbang.base.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CommonViewUtils {
    
    public static View newInstance(ViewGroup parent, int layoutId) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    public static View newInstance(Context context, int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, null);
    }
}

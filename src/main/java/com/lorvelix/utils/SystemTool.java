/*
 * Static helpers over Android's Context, Resources, WindowManager and InputMethodManager: a
 * per-install device id with a prefs fallback, screen and system-bar sizes in pixels, dp-to-pixel
 * rounding, soft keyboard show and hide, and the current time as text. Every method reads fresh
 * from the platform on each call. The only state kept is the fallback id in the "system_tool"
 * prefs. The no-argument screen-size overloads take their Context from ContextUtils.getContext().
 */
package com.lorvelix.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Device and screen facts, keyboard show / hide and unit conversion.
 */
public final class SystemTool {

    private SystemTool() {
    }

    /**
     * The device's ANDROID_ID; where there is none, a random id made once and kept in the prefs.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // isEmpty covers both null and "", so a device that reports no ANDROID_ID falls through to
        // the prefs id.
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences prefs = context.getSharedPreferences("system_tool", Context.MODE_PRIVATE);
        id = prefs.getString("device_id", null);
        // Only the first call without an ANDROID_ID makes a UUID. Later calls read the stored one,
        // so the id stays the same until the app's data is cleared.
        if (id == null) {
            // With the dashes removed, the id is 32 hex characters.
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to nearest for positive dp. For example, 10dp at
        // density 3.0 gives 30.5, which becomes 30, and 1.5dp at density 2.75 gives 4.625, which
        // becomes 4.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return getScreenWidth(ContextUtils.getContext());
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getScreenHeight(ContextUtils.getContext());
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemDimension(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getSystemDimension(context, "navigation_bar_height");
    }

    private static int getSystemDimension(Context context, String name) {
        // getIdentifier looks the name up among the framework's own dimens and returns 0 when it
        // is unknown, which becomes a height of 0 rather than an exception.
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * The part of the screen that the window can't use (the navigation bar when shown), which a
     * change of the visible frame holds besides the soft keyboard.
     */
    public static int realNeedSoft(Activity activity) {
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        activity.getWindowManager().getDefaultDisplay().getMetrics(usable);
        // getRealMetrics covers the whole panel and getMetrics only the area apps get, so a real
        // height of 2340 and a usable height of 2208 give 132. max keeps the result from going
        // below 0.
        return Math.max(0, real.heightPixels - usable.heightPixels);
    }

    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        // Focus comes first because showSoftInput acts on the view that is the current input
        // target.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyBoard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        // With nothing focused, the decor view still carries the window token, which is all
        // hideSoftInputFromWindow needs.
        View view = focus != null ? focus : activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The current time in the given SimpleDateFormat pattern, e.g. "yyyy-MM" gives "2024-05".
     */
    public static String getDataTime(String format) {
        // A new SimpleDateFormat is made on each call, so callers share no formatter state. An
        // invalid pattern throws IllegalArgumentException.
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date());
    }
}

/*
 * Changes the status bar of an activity's window: its colour, light or dark icons, drawing the
 * content beneath a transparent bar, or hiding the bar. setTranslucent builds on setColor, and
 * setTranslucentForImageView builds on setTranslucent and then pads one view so it clears the bar.
 * Each call edits the window's current flags and keeps the rest.
 */
package com.lorvelix.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colour, translucency and icon mode of an activity's window.
 */
public final class StatusBarUtils {

    private StatusBarUtils() {
    }

    public static int getStatusBarHeight(Context context) {
        return SystemTool.getStatusBarHeight(context);
    }

    public static void setColor(Activity activity, int color) {
        Window window = activity.getWindow();
        // setStatusBarColor only takes effect when the window draws the system bar backgrounds and
        // the translucent-status flag is off, so both flag changes come first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /**
     * dark true: dark icons for a light bar; false: light icons for a dark bar.
     */
    public static void setStatusMode(Activity activity, boolean dark) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            // This flag asks for dark icons; the OR and the AND-NOT change only this bit of the
            // current flags.
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /**
     * A transparent status bar with the content laid out beneath it.
     */
    public static void setTranslucent(Activity activity) {
        Window window = activity.getWindow();
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // A transparent colour then lets that content show through the bar.
        setColor(activity, Color.TRANSPARENT);
    }

    /**
     * Translucent, for a screen whose image runs under the status bar; the view (may be null) is
     * the one that must stay below the bar, and gets the bar's height as top padding.
     */
    public static void setTranslucentForImageView(Activity activity, View viewNeedOffset) {
        setTranslucent(activity);
        if (viewNeedOffset != null) {
            // The height is added to the existing top padding, so calling this twice on one view
            // adds it twice.
            viewNeedOffset.setPadding(viewNeedOffset.getPaddingLeft(),
                    viewNeedOffset.getPaddingTop() + getStatusBarHeight(activity),
                    viewNeedOffset.getPaddingRight(), viewNeedOffset.getPaddingBottom());
        }
    }

    /**
     * Hides the status bar, for full-screen pages.
     */
    public static void clearStatusBar(Activity activity) {
        // FLAG_FULLSCREEN hides the bar while this window is in front.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}

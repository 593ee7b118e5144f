/*
 * Press feedback that sets a view's alpha to 0.4 at once on press and animates it back to 1 over
 * 150 ms on release, tracking the pressed state in a public flag.
 */
package com.lorvelix.bigbang.ui.listener.touch;

import android.view.View;

/**
 * view点击效果，默认为渐变透明
 */
public class DefaultClickEffect implements ViewClickEffect {

    private static final float scale = 0.4f;
    public boolean isPressed = false;

    @Override
    public void onPressedEffect(View view) {
        view.setAlpha(scale);
        isPressed = true;
    }

    @Override
    public void onUnPressedEffect(View view) {
        try {
            // If starting the animation throws, alpha is set to 1 directly so the view does not
            // stay dimmed.
            view.animate().alpha(1f).setDuration(150);
        } catch (Exception e) {
            if (view != null) {
                view.setAlpha(1f);
            }
        }
        isPressed = false;
    }

    @Override
    public boolean isPressed() {
        return isPressed;
    }
}

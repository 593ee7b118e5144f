package com.lorvelix.bigbang.ui.listener.touch;

import android.view.View;

/**
 * Animates alpha to 0.6 over 10 ms on press and back to 1 over 150 ms on release. isPressed
 * reports whether the press effect is currently applied.
 */
public class SimpleClickEffect implements ViewClickEffect {

    private float mAlpha = 0.6f;
    private int mDownDuration = 10;
    private int mUpDuration = 150;
    private boolean mPressed = false;

    public SimpleClickEffect() {
    }

    public SimpleClickEffect(float alpha, int downDuration, int upDuration) {
        mAlpha = alpha;
        mDownDuration = downDuration;
        mUpDuration = upDuration;
    }

    @Override
    public void onPressedEffect(View view) {
        mPressed = true;
        view.animate().alpha(mAlpha).setDuration(mDownDuration);
    }

    @Override
    public void onUnPressedEffect(View view) {
        mPressed = false;
        view.animate().alpha(1f).setDuration(mUpDuration);
    }

    @Override
    public boolean isPressed() {
        return mPressed;
    }
}

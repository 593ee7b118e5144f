package com.lorvelix.bigbang.ui.listener.touch;

import android.view.View;

/**
 * Animates alpha to 0.6 over 10 ms on press and back to 1 over 150 ms on release. isPressed is
 * always false, so the listener's isPressed-guarded unpress never fires for this effect.
 */
public class SimpleClickEffect implements ViewClickEffect {

    private float mAlpha = 0.6f;
    private int mDownDuration = 10;
    private int mUpDuration = 150;

    public SimpleClickEffect() {
    }

    public SimpleClickEffect(float alpha, int downDuration, int upDuration) {
        mAlpha = alpha;
        mDownDuration = downDuration;
        mUpDuration = upDuration;
    }

    @Override
    public void onPressedEffect(View view) {
        view.animate().alpha(mAlpha).setDuration(mDownDuration);
    }

    @Override
    public void onUnPressedEffect(View view) {
        view.animate().alpha(1f).setDuration(mUpDuration);
    }

    @Override
    public boolean isPressed() {
        return false;
    }
}

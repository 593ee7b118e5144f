/*
 * Pluggable press feedback: apply it, undo it, report whether applied.
 */
package com.lorvelix.bigbang.ui.listener.touch;

import android.view.View;

public interface ViewClickEffect {

    void onPressedEffect(View view);

    void onUnPressedEffect(View view);

    boolean isPressed();

}

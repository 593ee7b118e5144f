/*
 * Contract for a floating view shown over an activity, then hidden or destroyed.
 */
package com.lorvelix.bigbang.ui.view.floating;

import android.app.Activity;
import android.view.View;

public interface IFloatView {

    void show(Activity layout);

    void hide();

    void destroy();

    void setVerifier(IFloatingVerifier verifier);

    View getView();
}

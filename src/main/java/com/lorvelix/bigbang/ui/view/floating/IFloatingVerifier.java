/*
 * Decides whether a root view may host a floating view.
 */
package com.lorvelix.bigbang.ui.view.floating;

import android.view.ViewGroup;

public interface IFloatingVerifier {

    boolean isValid(ViewGroup rootView);
}

/*
 * Receives notice that an activity has started or has stopped.
 */
package com.lorvelix.bigbang.ui.view.floating;

import android.app.Activity;

public interface ILifecycleListener {

    void onActivityStart(Activity activity);

    void onActivityStop(Activity activity);
}

/*
 * Passes on only the start and stop callbacks of an application's activities to one listener;
 * every other lifecycle callback is ignored. It registers itself only when the constructor
 * receives the Application itself. destroy must later be given that Application to unregister.
 */
package com.lorvelix.bigbang.ui.view.floating;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public class LifecycleProcessor implements Application.ActivityLifecycleCallbacks {

    /**
     * May be null, in which case start and stop events are dropped.
     */
    private ILifecycleListener mLifecycleListener;

    /**
     * Any context other than an Application, such as an Activity, leaves this unregistered, and
     * the listener is never called.
     */
    public LifecycleProcessor(Context context, ILifecycleListener listener) {
        if (context instanceof Application) {
            Application application = (Application) context;
            application.registerActivityLifecycleCallbacks(this);
        }

        mLifecycleListener = listener;
    }

    /**
     * Does nothing for a non-Application context. The listener stays set, so events keep arriving
     * until an Application is passed.
     */
    public void destroy(Context context) {
        if (context instanceof Application) {
            Application application = (Application) context;
            application.unregisterActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        notifyStart(activity);
    }

    private void notifyStart(Activity activity) {
        if (mLifecycleListener != null) {
            mLifecycleListener.onActivityStart(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        notifyStop(activity);
    }

    private void notifyStop(Activity activity) {
        if (mLifecycleListener != null) {
            mLifecycleListener.onActivityStop(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}

package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * Stand-in for the React Native root view (the JS engine and renderer run on Android only; see
 * {@link ReactInstanceManager}): a plain FrameLayout that starts its instance manager and stays
 * empty, as no JS app renders into it.
 */
public class ReactRootView extends FrameLayout {
    private ReactInstanceManager mReactInstanceManager;

    public ReactRootView(Context context) {
        super(context);
    }

    /**
     * The module name and initial properties are ignored, where React Native starts that JS app
     * with them.
     */
    public void startReactApplication(ReactInstanceManager manager, String moduleName, Bundle initialProperties) {
        mReactInstanceManager = manager;
        manager.attachRootView(this);
    }

    /**
     * Detaches from the instance manager, which stays reachable for its host lifecycle calls.
     */
    public void unmountReactApplication() {
        if (mReactInstanceManager != null) {
            mReactInstanceManager.detachRootView(this);
        }
    }

    public ReactInstanceManager getReactInstanceManager() {
        return mReactInstanceManager;
    }
}

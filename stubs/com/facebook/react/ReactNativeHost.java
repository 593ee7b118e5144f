package com.facebook.react;

import android.app.Application;

import java.util.List;

/**
 * Stand-in for the React Native host (the JS engine and renderer run on Android only; see
 * {@link ReactInstanceManager}): the application's packages and developer support setting.
 */
public abstract class ReactNativeHost {
    /**
     * React Native's host also hands out its instance manager through getReactInstanceManager,
     * which is absent here.
     */
    private final Application mApplication;

    protected ReactNativeHost(Application application) {
        mApplication = application;
    }

    public abstract boolean getUseDeveloperSupport();

    protected abstract List<ReactPackage> getPackages();
}

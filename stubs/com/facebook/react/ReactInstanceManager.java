package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.common.LifecycleState;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the React Native instance manager: the JS engine and the renderer run on Android
 * only (native libraries), so no JS bundle is loaded. When the first root view starts, it makes
 * the React context and has every package create its native modules, as the real one does; the
 * host lifecycle calls only move its lifecycle state. Events sent to JS are dropped by the
 * context's JS modules.
 */
public class ReactInstanceManager {
    private final Application mApplication;
    private final List<ReactPackage> mPackages;
    private final List<ReactRootView> mAttachedRootViews = new ArrayList<>();
    private final List<NativeModule> mNativeModules = new ArrayList<>();
    private ReactApplicationContext mReactContext;
    private LifecycleState mLifecycleState;

    private ReactInstanceManager(Builder builder) {
        mApplication = builder.mApplication;
        mPackages = builder.mPackages;
        mLifecycleState = builder.mInitialLifecycleState;
    }

    public static Builder builder() {
        return new Builder();
    }

    void attachRootView(ReactRootView rootView) {
        if (!mAttachedRootViews.contains(rootView)) {
            mAttachedRootViews.add(rootView);
        }
        // The context and native modules are made at once on the calling thread, where React
        // Native makes them on a background thread; the view managers are created and dropped.
        if (mReactContext == null) {
            Context base = mApplication != null ? mApplication : rootView.getContext().getApplicationContext();
            mReactContext = new ReactApplicationContext(base);
            for (ReactPackage reactPackage : mPackages) {
                mNativeModules.addAll(reactPackage.createNativeModules(mReactContext));
                reactPackage.createViewManagers(mReactContext);
            }
        }
    }

    void detachRootView(ReactRootView rootView) {
        mAttachedRootViews.remove(rootView);
    }

    public void onHostResume(Activity activity) {
        mLifecycleState = LifecycleState.RESUMED;
    }

    public void onHostPause(Activity activity) {
        mLifecycleState = LifecycleState.BEFORE_RESUME;
    }

    public void onHostDestroy(Activity activity) {
        mLifecycleState = LifecycleState.BEFORE_CREATE;
    }

    public static class Builder {
        private Application mApplication;
        private final List<ReactPackage> mPackages = new ArrayList<>();
        private LifecycleState mInitialLifecycleState = LifecycleState.BEFORE_CREATE;

        public Builder setApplication(Application application) {
            mApplication = application;
            return this;
        }

        public Builder addPackage(ReactPackage reactPackage) {
            mPackages.add(reactPackage);
            return this;
        }

        public Builder setInitialLifecycleState(LifecycleState state) {
            mInitialLifecycleState = state;
            return this;
        }

        // The JS bundle, the dev server and the activity serve the JS engine, which is not here.
        public Builder setBundleAssetName(String assetName) {
            return this;
        }

        public Builder setJSMainModulePath(String path) {
            return this;
        }

        public Builder setCurrentActivity(Activity activity) {
            return this;
        }

        public Builder setUseDeveloperSupport(boolean useDeveloperSupport) {
            return this;
        }

        public ReactInstanceManager build() {
            // No checks here, where React Native's builder requires an application and a JS bundle
            // or main module path.
            return new ReactInstanceManager(this);
        }
    }
}

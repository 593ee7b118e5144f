package com.facebook.react.bridge;

import java.util.Map;

/**
 * Stand-in for the base of a React Native native module (the JS engine and renderer run on
 * Android only; see com.facebook.react.ReactInstanceManager).
 */
public abstract class ReactContextBaseJavaModule implements NativeModule {
    /**
     * React Native's getReactApplicationContext is absent here, so subclasses cannot reach this
     * context.
     */
    private final ReactApplicationContext mReactContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        mReactContext = reactContext;
    }

    /**
     * The constants handed to JS; none unless a module adds them.
     */
    public Map<String, Object> getConstants() {
        return null;
    }
}

package com.facebook.react.bridge;

/**
 * Stand-in for a React Native native module (the JS engine and renderer run on Android only; see
 * com.facebook.react.ReactInstanceManager).
 */
public interface NativeModule {

    String getName();
}

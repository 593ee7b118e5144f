package com.facebook.react.bridge;

/**
 * Stand-in for a React Native callback into JS (the JS engine and renderer run on Android only;
 * see com.facebook.react.ReactInstanceManager).
 */
public interface Callback {

    void invoke(Object... args);
}

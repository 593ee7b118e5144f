package com.facebook.react.common;

/**
 * Stand-in for the React Native host lifecycle state (the JS engine and renderer run on Android
 * only; see com.facebook.react.ReactInstanceManager).
 */
public enum LifecycleState {
    BEFORE_CREATE,
    BEFORE_RESUME,
    RESUMED
}

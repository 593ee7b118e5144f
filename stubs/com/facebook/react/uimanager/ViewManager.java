package com.facebook.react.uimanager;

/**
 * Stand-in for a React Native view manager (the JS engine and renderer run on Android only; see
 * com.facebook.react.ReactInstanceManager). The app registers none.
 */
public abstract class ViewManager {
}

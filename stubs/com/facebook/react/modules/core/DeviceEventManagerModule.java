package com.facebook.react.modules.core;

/**
 * Stand-in for React Native's device event module (the JS engine and renderer run on Android
 * only; see com.facebook.react.ReactInstanceManager): the emitter of events to JS.
 */
public class DeviceEventManagerModule {

    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}

package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

/**
 * Stand-in for the React Native application context (the JS engine and renderer run on Android
 * only; see com.facebook.react.ReactInstanceManager). Its instance counts as active, and a JS
 * module it hands out receives every call and drops it, as there is no JS side to run it.
 */
public class ReactApplicationContext extends ContextWrapper {
    private static final String TAG = "ReactApplicationContext";

    public ReactApplicationContext(Context base) {
        super(base);
    }

    public boolean hasActiveCatalystInstance() {
        // Always true here, though no JS engine runs; React Native answers whether its bridge
        // instance is alive.
        return true;
    }

    @SuppressWarnings("unchecked")
    public <T> T getJSModule(Class<T> jsModule) {
        return (T) Proxy.newProxyInstance(jsModule.getClassLoader(), new Class<?>[]{jsModule}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                Log.d(TAG, "dropped JS call " + jsModule.getSimpleName() + "." + method.getName() + Arrays.toString(args));
                return null;
            }
        });
    }
}

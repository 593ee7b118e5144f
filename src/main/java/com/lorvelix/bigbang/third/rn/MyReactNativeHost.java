/*
 * React Native host with developer support turned off, whose bridge is built from the core package
 * plus MyReactPackage. As a result JS sees BigBangRCTManager but not the preview module.
 */
package com.lorvelix.bigbang.third.rn;

import android.app.Application;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;

import java.util.Arrays;
import java.util.List;

public class MyReactNativeHost extends ReactNativeHost {

    public MyReactNativeHost(Application application) {
        super(application);
    }

    @Override
    public boolean getUseDeveloperSupport() {
        return false;
    }

    @Override
    protected List<ReactPackage> getPackages() {
        return Arrays.<ReactPackage>asList(
                new MainReactPackage(),
                new MyReactPackage()
        );
    }
}

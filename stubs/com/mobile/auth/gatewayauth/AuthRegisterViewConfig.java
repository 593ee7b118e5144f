package com.mobile.auth.gatewayauth;

import android.view.View;

/**
 * Stand-in for the carrier sign-in service's custom view entry (the SDK can't be had here; its
 * sign-in screen is never shown, so the entry is only kept).
 */
public class AuthRegisterViewConfig {
    private View mView;
    private int mRootViewId;
    private CustomInterface mCustomInterface;

    public static class Builder {
        private final AuthRegisterViewConfig mConfig = new AuthRegisterViewConfig();

        public Builder setView(View view) {
            mConfig.mView = view;
            return this;
        }

        public Builder setRootViewId(int rootViewId) {
            mConfig.mRootViewId = rootViewId;
            return this;
        }

        public Builder setCustomInterface(CustomInterface customInterface) {
            mConfig.mCustomInterface = customInterface;
            return this;
        }

        public AuthRegisterViewConfig build() {
            return mConfig;
        }
    }
}

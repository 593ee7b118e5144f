package com.mobile.auth.gatewayauth;

import android.content.Context;

/**
 * Stand-in for the carrier sign-in service's click callback of a custom view (the SDK can't be
 * had here).
 */
public interface CustomInterface {

    void onClick(Context context);
}

/*
 * Contract for logging in with a map of parameters and for logging out.
 */
package com.lorvelix.im.sdk.callback.internal;

import java.util.Map;

/**
 * Interface for login handler.
 *
 */

public interface ILoginHandler extends IBaseHandler{
    void performLogin(Map<String,String> params);

    void performLogOut();
}

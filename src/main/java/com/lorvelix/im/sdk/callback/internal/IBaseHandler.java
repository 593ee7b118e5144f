package com.lorvelix.im.sdk.callback.internal;

/**
 * base para of all interfaces
 *
 */

public interface IBaseHandler {

}

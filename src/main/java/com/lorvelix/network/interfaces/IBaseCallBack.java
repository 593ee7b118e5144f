package com.lorvelix.network.interfaces;

/**
 * Marker type with no methods; shared supertype of the request callbacks.
 */
public interface IBaseCallBack {
    /* no need to do */
}

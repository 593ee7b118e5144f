package com.lorvelix.common.interfaces;

/**
 * Handle of started work that the caller may stop.
 */
public interface Cancelable {

    void cancel();
}

/*
 * A Cancelable whose cancel does nothing, returned when no request was started.
 */
package com.lorvelix.network.box.oss;

import com.lorvelix.common.interfaces.Cancelable;

/**
 * Cancelable 的空实现
 */


public class DummyCancelImpl implements Cancelable {
    @Override
    public void cancel() {

    }
}

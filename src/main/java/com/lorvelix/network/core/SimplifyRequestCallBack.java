/*
 * Base callback with empty start and end hooks, so subclasses implement only the remaining
 * NewRequestCallBack methods.
 */
package com.lorvelix.network.core;

import com.lorvelix.network.interfaces.DisposableCallBack;
import com.lorvelix.network.interfaces.NewRequestCallBack;

public abstract class SimplifyRequestCallBack<T> implements NewRequestCallBack<T> {

    @Override
    public void onRequestStart(DisposableCallBack callBack) {

    }

    @Override
    public void onRequestEnd() {

    }
}

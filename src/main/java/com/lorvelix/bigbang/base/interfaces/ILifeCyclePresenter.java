/*
 * Lifecycle observer contract whose single callback is annotated for ON_ANY, so an owner it
 * observes reports every lifecycle event along with itself.
 */
package com.lorvelix.bigbang.base.interfaces;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

/**
 * Presenter生命周期接口
 */
public interface ILifeCyclePresenter extends LifecycleObserver {

    @OnLifecycleEvent(value = Lifecycle.Event.ON_ANY)
    void onLifecycleChanged(LifecycleOwner owner, Lifecycle.Event event);
}

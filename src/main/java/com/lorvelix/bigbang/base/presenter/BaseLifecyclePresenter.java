/*
 * Ties a presenter to a lifecycle owner and disposes registered callbacks when that lifecycle
 * reports ON_DESTROY. Callbacks are added through addDisposableCallBack and held weakly, so the
 * presenter does not keep them alive. handleDispose walks them and calls doDispose on those still
 * reachable.
 */
package com.lorvelix.bigbang.base.presenter;

import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.lorvelix.bigbang.base.interfaces.ILifeCyclePresenter;
import com.lorvelix.network.interfaces.DisposableCallBack;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BaseLifecyclePresenter implements ILifeCyclePresenter {

    private List<WeakReference<DisposableCallBack>> mDisposableCallBacks;

    public BaseLifecyclePresenter(LifecycleOwner lifecycleOwner) {
        // A null owner, as passed by BasePresenter's no-argument constructor, leaves the presenter
        // unobserved, so disposal happens only if handleDispose is called directly.
        if (lifecycleOwner == null) return;
        lifecycleOwner.getLifecycle().addObserver(this);
    }

    @Override
    public void onLifecycleChanged(LifecycleOwner owner, Lifecycle.Event event) {
        Log.i(this.getClass().getSimpleName(), "cur state=" + event.name());
        if(event.equals(Lifecycle.Event.ON_DESTROY)) {
            handleDispose();
        }
    }

    public void addDisposableCallBack(DisposableCallBack callBack) {
        if(mDisposableCallBacks == null) mDisposableCallBacks = new ArrayList<>();
        mDisposableCallBacks.add(new WeakReference<DisposableCallBack>(callBack));
    }

    public void handleDispose() {
        if(mDisposableCallBacks == null || mDisposableCallBacks.size() == 0) return;
        for (WeakReference<DisposableCallBack> ref : mDisposableCallBacks) {
            // Skips callbacks already garbage collected; their entries stay in the list.
            if(ref == null || ref.get() == null) continue;
            ref.get().doDispose();
        }
    }
}

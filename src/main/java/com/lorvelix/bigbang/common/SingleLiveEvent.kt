/*
 * Every observer is wrapped so it passes a value on only while a shared pending flag, raised by
 * setValue, can still be cleared.
 */
package com.lorvelix.bigbang.common

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * LiveData for one-off events: each value set is delivered once, so an observer that comes back
 * (after a configuration change or a new registration) does not get the old event again.
 */
class SingleLiveEvent<T> : MutableLiveData<T>() {

    /**
     * Shared by all observers: with several registered, only the first wrapper to run gets each
     * value.
     */
    private val mPending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner, Observer<T> { t ->
            if (mPending.compareAndSet(true, false)) {
                observer.onChanged(t)
            }
        })
    }

    override fun setValue(value: T?) {
        // Raised before super.setValue, which delivers to active observers at once; postValue ends
        // up here too, on the main thread.
        mPending.set(true)
        super.setValue(value)
    }
}

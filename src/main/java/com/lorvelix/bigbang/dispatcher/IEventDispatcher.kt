/*
 * Declares the posting and subscription calls that EventDispatcher implements: owner-bound, sticky
 * and forever observers, plus removal of a listener for one event name.
 */
package com.lorvelix.bigbang.dispatcher

import androidx.lifecycle.LifecycleOwner

interface IEventDispatcher {
    fun postEvent(event: String, eventObject: Any?)

    fun observer(event: String, owner: LifecycleOwner, observer: EventDispatcher.ObserverListener)
    fun removeObserver(event: String, observerListener: EventDispatcher.ObserverListener?)
    fun observerSticky(event: String, owner: LifecycleOwner, observer: EventDispatcher.ObserverListener)
    fun observerForever(event: String, observer: EventDispatcher.ObserverListener?)
}

/*
 * Routes named events through LiveEventBus behind one shared instance. postEvent wraps each
 * payload with its event name in a DispatchEvent, and every observer variant unwraps that wrapper
 * before calling an ObserverListener. Owner-bound observers, both plain and sticky, are left to
 * the bus and the owner's lifecycle. Forever observers are kept in a map keyed by event name and
 * listener, so that removeObserver can find and detach them.
 */
package com.lorvelix.bigbang.dispatcher

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.lorvelix.log.CommonLogger
import com.lorvelix.utils.ContextUtils
import com.jeremyliao.liveeventbus.LiveEventBus

class EventDispatcher : IEventDispatcher {
    companion object {
        const val TAG = "EventDispatcher"

        /**
         * use with jvm
         */
        @JvmStatic
        @get:JvmName("instance")
        val instance = SingletonHolder.holder
        @JvmStatic fun getInstance() = instance
    }

    private object SingletonHolder {
        val holder = EventDispatcher()
    }

    //保存监听Forever的observer对应liveEvent的observer
    private val observers: MutableMap<Pair<String, EventDispatcher.ObserverListener?>, Observer<Any?>> =
        mutableMapOf()

    constructor() {
        // These settings apply to the whole LiveEventBus. Broadcast support is enabled (the
        // context), and owner-bound observers stay active until the owner is destroyed.
        LiveEventBus.config()
            .setContext(ContextUtils.sApplicationContext)
            .lifecycleObserverAlwaysActive(true)
    }

    /**
     * Any value that reaches an observer on this key is cast to DispatchEvent, so payloads for
     * these keys have to go through this method.
     */
    override fun postEvent(event: String, eventObject: Any?) {
        CommonLogger.d(TAG, "postEvent:$event ,EVENT_OBJECT:$eventObject")
        LiveEventBus.get<Any?>(event).post(DispatchEvent(event, eventObject))
    }

    override fun observer(
        event: String,
        owner: LifecycleOwner,
        listener: ObserverListener
    ) {
        LiveEventBus.get<Any?>(event)
            .observe(owner, Observer<Any?> { it ->
                val dispatchEvent = it as DispatchEvent
                listener.callback(dispatchEvent.event, dispatchEvent.eventObject)
                CommonLogger.d(TAG, "observerEvent:$event ,EVENT_OBJECT:$it")
            })
    }

    /**
     * Only observers registered by observerForever are in the map, so owner-bound ones are not
     * affected here. The lookup needs an equal listener, such as the same lambda instance. A null
     * listener finds nothing, because none is ever stored under null.
     */
    override fun removeObserver(event: String, observerListener: ObserverListener?) {
        val observers = observers[event to observerListener]
        if (observers != null) {
            this.observers.remove(event to observerListener)
            LiveEventBus.get<Any?>(event).removeObserver(observers)
        }
    }

    override fun observerSticky(
        event: String,
        owner: LifecycleOwner,
        listener: ObserverListener
    ) {
        // observeSticky also hands the new observer the last value already posted on this key, not
        // just later posts.
        LiveEventBus.get<Any?>(event)
            .observeSticky(owner, Observer<Any?> {
                val dispatchEvent = it as DispatchEvent
                listener.callback(dispatchEvent.event, dispatchEvent.eventObject)
            })
    }

    override fun observerForever(event: String, listener: ObserverListener?) {
        val observer = Observer<Any?> {
            val dispatchEvent = it as DispatchEvent
            listener?.callback(dispatchEvent.event, dispatchEvent.eventObject)
            CommonLogger.d(TAG, "observerEvent:$event ,EVENT_OBJECT:$it")
        }
        // With a null listener nothing is stored or attached, so the call has no effect.
        if (listener != null) {
            // A listener added again for the same event replaces its earlier observer.
            observers.put(event to listener, observer)?.let { LiveEventBus.get<Any?>(event).removeObserver(it) }

            LiveEventBus.get<Any?>(event).observeForever(observer)
        }
    }

    fun interface ObserverListener {
        fun callback(event: String?, obj: Any?)
    }
}

/*
 * Checks EventDispatcher's forever listeners under Robolectric. Each test registers a listener,
 * posts events, then idles the main looper so the queued deliveries run, and finally asserts on
 * what the listener collected. The first test shows that a listener hears only its own key, with
 * the posted payload, and hears nothing after removeObserver. The second shows that one listener
 * registered on two keys, or twice on one key, is still called once per post, and that removing it
 * from each key silences both.
 */
package com.lorvelix.bigbang.dispatcher

import android.os.Looper
import com.lorvelix.utils.ContextUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The app's event bus over LiveEventBus: every job's screens talk through it. */
@RunWith(RobolectricTestRunner::class)
class EventDispatcherTest {

    @Test
    fun foreverListenerGetsKeyAndPayloadUntilRemoved() {
        ContextUtils.sApplicationContext = RuntimeEnvironment.getApplication()
        val received = mutableListOf<Pair<String?, Any?>>()
        val listener = object : EventDispatcher.ObserverListener {
            override fun callback(event: String?, obj: Any?) {
                received.add(event to obj)
            }
        }
        val dispatcher = EventDispatcher.instance
        dispatcher.observerForever("event_join_mic", listener)
        dispatcher.postEvent("event_join_mic", 7)
        dispatcher.postEvent("event_exit_mic", 8)
        // Deliveries wait on the main looper, and idling it runs them. The list then holds the
        // event_join_mic post with payload 7, and not the event_exit_mic post with 8.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf<Pair<String?, Any?>>("event_join_mic" to 7), received)

        dispatcher.removeObserver("event_join_mic", listener)
        dispatcher.postEvent("event_join_mic", 9)
        shadowOf(Looper.getMainLooper()).idle()
        // Still one entry, because the post with payload 9 came after removal and never reaches
        // the listener.
        assertEquals(1, received.size)
    }

    @Test
    fun aListenerOnTwoKeysOrAddedTwiceIsCalledOnceAndRemovedFromEach() {
        ContextUtils.sApplicationContext = RuntimeEnvironment.getApplication()
        val received = mutableListOf<Any?>()
        val listener = EventDispatcher.ObserverListener { _, obj -> received.add(obj) }
        val dispatcher = EventDispatcher.instance
        dispatcher.observerForever("event_open_mic", listener)
        dispatcher.observerForever("event_mute_mic", listener)
        // A second registration on the same key must not double the calls: the assertion expects
        // [1], not [1, 1].
        dispatcher.observerForever("event_mute_mic", listener)
        dispatcher.postEvent("event_mute_mic", 1)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf<Any?>(1), received)

        dispatcher.removeObserver("event_open_mic", listener)
        dispatcher.removeObserver("event_mute_mic", listener)
        // After removal from both keys neither post (2 or 3) arrives, so the list stays [1].
        dispatcher.postEvent("event_open_mic", 2)
        dispatcher.postEvent("event_mute_mic", 3)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf<Any?>(1), received)
    }
}

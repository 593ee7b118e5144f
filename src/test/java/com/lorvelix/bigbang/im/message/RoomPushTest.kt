/*
 * Feeds raw room pushes, given as JSON text, through MessageParser and a MessageDispatcher that
 * holds the exit, notice and join handlers. It then checks what each handler posts on
 * EventDispatcher. push returns whether any handler took the message, and idles the main looper so
 * the posted event reaches the listener. body then picks the one payload posted under an event and
 * casts it to the expected model. listen and stopListening add and remove the same listener on all
 * three events around each test, because the EventDispatcher instance is shared.
 */
package com.lorvelix.bigbang.im.message

import android.os.Looper
import com.google.gson.Gson
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.message.handler.ExitGroupHandler
import com.lorvelix.bigbang.im.message.handler.JoinGroupHandler
import com.lorvelix.bigbang.im.message.handler.SimpleNoticeHandler
import com.lorvelix.bigbang.im.model.body.ExitGroupBodyModel
import com.lorvelix.bigbang.im.model.body.JoinFromInfoModel
import com.lorvelix.bigbang.im.model.body.JoinGroupBodyModel
import com.lorvelix.bigbang.im.model.body.SimpleNoticeBodyModel
import com.lorvelix.utils.ContextUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Room pushes of the IM server as the app reads them with its own parser, dispatcher
 * and handlers: a member leaving, role and setting notices, a member joining with its source.
 */
@RunWith(RobolectricTestRunner::class)
class RoomPushTest {

    /**
     * The events the three handlers post. One listener hears all of them and records which event
     * each payload came with.
     */
    private val events = listOf("event_new_exit_group", "event_new_simple_notice", "event_new_join_group")
    private val received = mutableListOf<Pair<String?, Any?>>()
    private val listener = EventDispatcher.ObserverListener { event, obj -> received.add(event to obj) }
    private val parser = MessageParser(Gson())
    /**
     * Only these three handlers are registered, so a push that none of them accepts makes
     * dispatchMessage return false.
     */
    private val dispatcher = MessageDispatcher().apply {
        registerHandler(ExitGroupHandler(parser))
        registerHandler(SimpleNoticeHandler(parser))
        registerHandler(JoinGroupHandler(parser))
    }

    @Before
    fun listen() {
        ContextUtils.sApplicationContext = RuntimeEnvironment.getApplication()
        events.forEach { EventDispatcher.instance.observerForever(it, listener) }
    }

    @After
    fun stopListening() {
        events.forEach { EventDispatcher.instance.removeObserver(it, listener) }
    }

    private fun push(json: String): Boolean {
        val handled = dispatcher.dispatchMessage(parser.parseRawMessage(json))
        shadowOf(Looper.getMainLooper()).idle()
        return handled
    }

    /**
     * single throws when zero payloads or several were posted under the event, which is why a test
     * clears received between pushes.
     */
    private inline fun <reified T> body(event: String): T = received.single { it.first == event }.second as T

    @Test
    fun memberLeavingTheRoom() {
        // group_id, uid and online_count from the push body are expected in ExitGroupBodyModel
        // fields of the same names.
        assertTrue(push("""{"action":"exit_group","type":"group","body":{"group_id":"g1","uid":"42","online_count":3}}"""))

        val exit = body<ExitGroupBodyModel>("event_new_exit_group")
        assertEquals("42", exit.uid)
        assertEquals("g1", exit.group_id)
        assertEquals(3, exit.online_count)
    }

    @Test
    fun roleAndSettingNotices() {
        // A notice carries its own inner type, change_role here, beside a nested data object. The
        // model keeps that inner type and exposes the data fields.
        assertTrue(push("""{"action":"notice","type":"group","body":{"type":"change_role","data":{"uid":"42","role":"2"}}}"""))
        val role = body<SimpleNoticeBodyModel>("event_new_simple_notice")
        assertEquals("change_role", role.type)
        assertEquals("42", role.data?.uid)
        assertEquals("2", role.data?.role)

        received.clear()
        // The same data field also carries a setting. is_public 0 is read back as the number 0.
        assertTrue(push("""{"action":"notice","type":"group","body":{"type":"change_setting","data":{"is_public":0}}}"""))
        val setting = body<SimpleNoticeBodyModel>("event_new_simple_notice")
        assertEquals("change_setting", setting.type)
        assertEquals(0, setting.data?.is_public)

        // a notice of another room kind (a user notice) is not a room notice
        received.clear()
        // The same inner notice under outer type "user": the room notice handler declines it,
        // dispatchMessage returns false, and nothing is posted.
        assertFalse(push("""{"action":"notice","type":"user","body":{"type":"change_role","data":{"uid":"42"}}}"""))
        assertTrue(received.isEmpty())
    }

    @Test
    fun joinCarriesTheSourceTheJoinerSent() {
        // join_group sends the source as the JSON text of JoinFromInfoModel; the server hands it
        // on in the room's join push
        val sent = JoinFromInfoModel.fromString(JoinFromInfoModel("", "房间搜索", 5).toString())
        assertTrue(push("""{"action":"join_group","type":"group","body":{"group_id":"g1","uid":"7","online_count":2,"from":${Gson().toJson(sent)}}}"""))

        val join = body<JoinGroupBodyModel>("event_new_join_group")
        assertEquals("7", join.uid)
        // online_count in the JSON maps to onlineCount on the join model.
        assertEquals(2, join.onlineCount)
        assertEquals("房间搜索", join.from.label)
        assertEquals(5, join.from.type)
    }
}

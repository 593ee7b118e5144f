/*
 * Tests the messages tab against the server and IM gateway. Accounts are made through TestAccount,
 * another phone's socket sends a chat, and its API calls leave a like and a follow that show up as
 * a notice and a fan. until polls a condition while moving the main looper forward. The last test
 * calls SessionProcessor directly and records the unread counts it posts on EventDispatcher. reset
 * runs before and after every test, so the IM manager and login cache never carry over.
 */
package com.lorvelix.bigbang.ui.fragment

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.StartProgram
import com.lorvelix.bigbang.StartProgram.Companion.launch
import com.lorvelix.bigbang.StartProgram.Companion.tap
import com.lorvelix.bigbang.StartProgram.Companion.texts
import com.lorvelix.bigbang.TestAccount
import com.lorvelix.bigbang.base.database.RealmHelper
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.im.database.model.SessionItemModel
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel
import com.lorvelix.bigbang.im.processor.SessionProcessor
import com.lorvelix.bigbang.ui.activity.HomeActivity
import com.lorvelix.bigbang.ui.adapter.LocalNoticeAdapter
import com.lorvelix.bigbang.ui.model.login.LoginResultInfo
import com.lorvelix.flycotablayout.SlidingTabLayout
import com.lorvelix.flycotablayout.widget.MsgView
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.URI
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The messages tab from the start (chats kept by SessionProcessor, notices, fans with follow back), and the unread rules. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class MessageTabTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun mobile() = "137" + (10000000..99999999).random()

    /** process singletons that outlive a test: the login cache, the IM manager and its session processor's listener */
    @Before
    @After
    fun reset() {
        TestAccount.dropIM()
        TestAccount.loggedOut()
    }

    /** Lets the app run until [done] holds (15 s at most). */
    private fun until(what: String, done: () -> Boolean) {
        // A 15 s wall-clock deadline; check fails with "no" plus the description.
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "no $what" }
            Thread.sleep(20)
            // Each round sleeps 20 ms of real time and moves the main looper 200 ms forward, so
            // delayed posts run sooner than real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        }
    }

    private fun lists(view: View): List<RecyclerView> = when (view) {
        is RecyclerView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { lists(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Another phone's IM socket sends one text to [to]. */
    private fun chat(from: JsonObject, to: String, text: String) {
        // Released by the first frame that contains a response.
        val acked = CountDownLatch(1)
        // The socket logs in with the sender's uid and IM token taken from its login JSON.
        val socket = object : WebSocketClient(URI("wss://chat-gateway.example:443"), mapOf(
                "X-App-Uid" to from.getAsJsonObject("login_info")["uid"].asString,
                "X-App-Imtoken" to from.getAsJsonObject("device_info")["im_token"].asString)) {
            override fun onOpen(handshake: ServerHandshake?) {}
            override fun onMessage(message: String) { if ("\"response\"" in message) acked.countDown() }
            override fun onClose(code: Int, reason: String?, remote: Boolean) {}
            override fun onError(ex: Exception?) {}
        }
        // Connects within 10 s, sends one text (message_type 0) to the given uid, and waits up to
        // 10 s for the reply before closing.
        assertTrue(socket.connectBlocking(10, TimeUnit.SECONDS))
        socket.send("""{"action":"send_message","type":"user","request_id":"1","body":{"to_uid":"$to","message_type":0,"message":"$text"}}""")
        assertTrue(acked.await(10, TimeUnit.SECONDS))
        socket.closeBlocking()
    }

    /** A post of mine, liked from [phone]: a notice for me. */
    private fun likesMyPost(me: LoginResultInfo, phone: JsonObject) {
        // The post is made as me, then liked by the other phone with good 1; its id is found under
        // story_ids.user and then my uid.
        val post = TestAccount.api("api/story/add", mapOf("send_to" to """{"to_user":1}""",
                "res" to """[{"type":1,"content":"my post"}]"""), Gson().toJsonTree(me).asJsonObject)
        TestAccount.api("api/story/good", mapOf("good" to "1", "story_id" to post.getAsJsonObject("story_ids")
                .getAsJsonObject("user").getAsJsonObject(me.loginInfo.uid)["story_id"].asString), phone)
    }

    @Test
    fun aChatANoticeAndANewFanFromAnotherPhoneOnTheMessagesTab() {
        val me = TestAccount.cacheLoggedIn(mobile(), "Dan")
        val peer = TestAccount.login(mobile(), "peer-phone")
        TestAccount.api("api/user/update", mapOf("nickname" to "Eve"), peer)
        // The peer follows me first, which makes the peer a fan.
        TestAccount.api("api/follow/follow", mapOf("fuid" to me.loginInfo.uid), peer)
        likesMyPost(me, peer)
        // Android runs the IM service the app binds; the Application binds it for a cached account
        TestAccount.imBound()
        SimpleIMManager.getInst()
        val home = launch() as HomeActivity
        tap(home.findViewById(R.id.home_tab_msg))
        val tab = home.supportFragmentManager.findFragmentByTag("home_tab_2")!!.requireView()
        // The chat is sent only after the IM manager is connected.
        until("the IM login") { SimpleIMManager.getInst().isServerConnected }

        chat(peer, me.loginInfo.uid, "Hello Dan")
        val badge = home.findViewById<MsgView>(R.id.home_msg_badge)
        // One unread text shows 1 on the home badge.
        until("the unread badge") { badge.isShown && badge.text.toString() == "1" }
        val chats = tab.findViewById<RecyclerView>(R.id.rv_session_list)
        // The session row shows the peer's nickname, the text and its unread count.
        until("the chat in the list") { texts(chats).containsAll(listOf("Eve", "Hello Dan", "1")) }

        // the other phone's like of my post is a notice
        val tabs = tab.findViewById<SlidingTabLayout>(R.id.tl_top)
        // Each page is opened by tapping its title's parent.
        tap(tabs.getTitleView(MessageFragment.TAB_NOTICE).parent as View)
        val notices = lists(tab).first { it.adapter is LocalNoticeAdapter }
        until("the notice") { texts(notices).any { "Eve" in it } }

        tap(tabs.getTitleView(MessageFragment.TAB_FANS).parent as View)
        val fans = tab.findViewById<RecyclerView>(R.id.group_list_recycler_view)
        // The fan row offers the follow-each action; tapping follow turns its label to follow-all.
        until("the fan") { texts(fans).containsAll(listOf("Eve", app.getString(R.string.txt_action_follow_each))) }
        tap(fans.getChildAt(0).findViewById(R.id.user_item_fl_follow))
        until("the follow back") { app.getString(R.string.txt_action_follow_all) in texts(fans.getChildAt(0)) }
        // The peer's friends list starts with me, so the follow back reached the server.
        assertEquals(me.loginInfo.uid, TestAccount.api("api/follow/friends", emptyMap(), peer)
                .getAsJsonArray("list")[0].asJsonObject["uid"].asString)
    }

    @Test
    fun aNoticeCountedBeforeTheAppIsOpenedAgainIsListedOnce() {
        // The IM service is bound before the account is cached and the app launched.
        TestAccount.imBound()
        val me = TestAccount.cacheLoggedIn(mobile(), "Ann")
        val bob = TestAccount.login(mobile(), "bob-phone")
        TestAccount.api("api/user/update", mapOf("nickname" to "Bob"), bob)
        likesMyPost(me, bob)
        SimpleIMManager.getInst()
        // Opens the messages tab of a home screen and returns the tab's view.
        fun messages(home: HomeActivity): View {
            tap(home.findViewById(R.id.home_tab_msg))
            return home.supportFragmentManager.findFragmentByTag("home_tab_2")!!.requireView()
        }
        // the notices page's badge counts Bob's like; the page isn't opened
        val first = launch() as HomeActivity
        val tabs = messages(first).findViewById<SlidingTabLayout>(R.id.tl_top)
        // Waits for the notice title's tip, which shows Bob's like counted.
        until("notice badge") { (tabs.getTitleView(MessageFragment.TAB_NOTICE).parent as View).findViewById<View>(R.id.rtv_msg_tip).isShown }
        // Leaves the first home screen before the app is launched again.
        StartProgram.back(first)
        // opened again, the messages tab shows the notices page first
        val notices = lists(messages(launch() as HomeActivity)).first { it.adapter is LocalNoticeAdapter }
        // Exactly one row mentions Bob, even though the like was counted before the second launch.
        assertEquals(texts(notices).toString(), 1, texts(notices).count { "Bob" in it })
    }

    @Test
    fun unreadCounting() {
        val me = TestAccount.cacheLoggedIn(mobile(), "Gus").loginInfo.uid
        // 7 plus six random digits, a peer uid that sends no real messages.
        val peer = "7" + (100000..999999).random()
        val plus = mutableListOf<Int>()
        val totals = mutableListOf<Int>()
        // Each listener records every count posted for its event.
        val onPlus = EventDispatcher.ObserverListener { _, n -> plus.add(n as Int) }
        val onTotal = EventDispatcher.ObserverListener { _, n -> totals.add(n as Int) }
        EventDispatcher.instance.observerForever("event_session_unread_plus", onPlus)
        EventDispatcher.instance.observerForever("event_session_all_unread", onTotal)
        // The id also ends the time string and is the time stamp, so a higher id is newer; content
        // is m followed by the id.
        fun msg(id: String, from: String, to: String, read: Int = 0) = SimpleMsgModel().setId(id).setSenderId(from)
                .setToId(to).setSessionType(1).setType(0).setContent("m$id").setRead(read)
                .setTime("2026-01-01 10:00:0$id").setTimeStamp(id.toLong())
        val sessions = SimpleIMManager.getInst().sessionProcessor
        try {
            // Two unread incoming messages post +1 each.
            sessions.updateSessionByMessage(msg("1", peer, me), true)
            sessions.updateSessionByMessage(msg("2", peer, me), true)
            // a message already read, and my own reply, count nothing
            sessions.updateSessionByMessage(msg("3", peer, me, read = 1), true)
            // My own reply goes with false and counts nothing.
            sessions.updateSessionByMessage(msg("4", me, peer), false)
            val session = RealmHelper.getInstance().queryByFieldFirst(SessionItemModel::class.java,
                    SessionItemModel.NAME_SESSION_ID, peer) as SessionItemModel
            // Only the two unread messages count.
            assertEquals(2, session.mUnreadCnt)
            // The last content is my reply, while the time stamp stays at 3, the last incoming
            // message's.
            assertEquals("m4", session.mMsgContent)
            assertEquals(3L, session.mLastTimeStamp)
            // Clearing two unread posts -2.
            sessions.clearUnread(session)
            // The cleared session (0) and another with 3 post a total of 0 + 3 = 3.
            sessions.calculateUnRead(listOf(session, SessionItemModel().apply { mUnreadCnt = 3 }))
            // Runs the posted events, so the lists below are filled.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(listOf(1, 1, -2), plus)
            assertEquals(listOf(3), totals)
        } finally {
            // Observers are removed in finally, so they don't outlive the test even when an assert
            // fails.
            EventDispatcher.instance.removeObserver("event_session_unread_plus", onPlus)
            EventDispatcher.instance.removeObserver("event_session_all_unread", onTotal)
        }
    }
}

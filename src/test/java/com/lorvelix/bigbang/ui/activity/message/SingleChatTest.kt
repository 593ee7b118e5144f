/*
 * Drives single chat under Robolectric. Each test caches Ann's login on the device, puts a peer
 * account named Bob<n> on a Peer socket client, launches HomeActivity and waits for the IM to
 * connect, then reaches the chat through the messages tab's session row. Peer.say posts
 * send_message frames as the other phone, and Peer.received collects every frame the server pushes
 * to it. Checks can therefore cover both what the device shows and what reached the peer. bindIM
 * and tearDown drop the IM singleton and the cached login around each test, since both outlive the
 * test's app.
 */
package com.lorvelix.bigbang.ui.activity.message

import android.Manifest.permission.RECORD_AUDIO
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.StartProgram.Companion.toast
import com.lorvelix.bigbang.StartProgram
import com.lorvelix.bigbang.StartProgram.Companion.launch
import com.lorvelix.bigbang.StartProgram.Companion.next
import com.lorvelix.bigbang.StartProgram.Companion.settle
import com.lorvelix.bigbang.StartProgram.Companion.tap
import com.lorvelix.bigbang.TestAccount
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.ui.activity.HomeActivity
import com.lorvelix.bigbang.ui.model.login.LoginResultInfo
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.net.URI
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/** Single chat with another phone, from the main screen's chat list. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class SingleChatTest {

    /** Another phone's IM connection, logged in as the login reply's device. */
    class Peer(val login: JsonObject) : WebSocketClient(URI("wss://chat-gateway.example:443"), mapOf(
            "X-App-Uid" to login.getAsJsonObject("login_info").get("uid").asString,
            "X-App-Imtoken" to login.getAsJsonObject("device_info").get("im_token").asString)) {
        /**
         * The uid other accounts put in to_uid to reach this peer.
         */
        val uid: String = login.getAsJsonObject("login_info").get("uid").asString
        /**
         * onMessage runs on the client's own thread while the test reads the list; a
         * CopyOnWriteArrayList can be iterated while it is appended to.
         */
        val received = CopyOnWriteArrayList<JsonObject>()
        override fun onOpen(handshake: ServerHandshake?) {}
        override fun onMessage(message: String) { received.add(JsonParser.parseString(message).asJsonObject) }
        override fun onClose(code: Int, reason: String?, remote: Boolean) {}
        override fun onError(ex: Exception?) {}

        /**
         * The text goes into the JSON as it is, so it can hold no quote or backslash. request_id
         * is made unique from nanoTime, and message_id is -1.
         */
        fun say(to: String, text: String) = send("""{"action":"send_message","type":"user","request_id":"r${System.nanoTime()}",
            "body":{"to_uid":"$to","message_id":"-1","message":"$text","message_type":0,"is_read":0}}""")
    }

    private val app = RuntimeEnvironment.getApplication()
    private fun mobile() = "137" + (10000000..99999999).random()
    private fun text(id: Int) = app.getString(id)

    /** This test's peer: a name of its own, as the server and the local store outlive a test. */
    private val bob = "Bob" + (1000..9999).random()

    @Before
    fun bindIM() {
        TestAccount.loggedOut()
        TestAccount.imBound()
    }

    @After
    fun tearDown() {
        TestAccount.dropIM()
        TestAccount.loggedOut()
    }

    /**
     * Set by homeWithPeer; the follow test turns it back into JSON to call the API as Ann.
     */
    private lateinit var ann: LoginResultInfo

    /** A device with Ann's login, and Bob on a phone of his own; the main screen with the IM logged in. */
    private fun homeWithPeer(): Triple<HomeActivity, String, Peer> {
        // The login is cached before launch so the app starts logged in as Ann.
        ann = TestAccount.cacheLoggedIn(mobile(), "Ann")
        val me = ann.loginInfo.uid
        val peer = Peer(TestAccount.login(mobile(), "peer-phone").also {
            TestAccount.api("api/user/update", mapOf("nickname" to bob), it)
        })
        // The test stops here if the peer's socket does not open within 5 s.
        assertTrue(peer.connectBlocking(5, TimeUnit.SECONDS))
        // the Application binds the IM service at once for a cached account
        SimpleIMManager.getInst()
        val home = launch() as HomeActivity
        // Settles at most 50 times, and only while the IM is not yet connected. Nothing fails if
        // it never connects.
        repeat(50) { if (!SimpleIMManager.getInst().isServerConnected) settle() }
        return Triple(home, me, peer)
    }

    /** The shown view whose text is [words]. */
    private fun find(view: View, words: String): View? = when {
        // Depth-first search for the first shown TextView whose text matches exactly; null if
        // none, which callers turn into an exception with !!.
        view is TextView && view.text.toString() == words && view.isShown -> view
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it), words) }.firstOrNull()
        else -> null
    }

    /** A tap on the action of the dialog in front that shows [words]. */
    private fun choose(words: String) {
        // The label is found only in the latest dialog. The search then climbs to its first
        // clickable ancestor, which takes the tap.
        var view: View = find(ShadowDialog.getLatestDialog().window!!.decorView, words)!!
        while (!view.isClickable) view = view.parent as View
        tap(view)
    }

    /** The messages tab's row of the chat with this test's peer. */
    private fun sessionRow(home: HomeActivity): View {
        tap(home.findViewById(R.id.home_tab_msg))
        val list = home.findViewById<RecyclerView>(R.id.rv_session_list)
        // Only rows laid out now are searched, for the one that shows Bob's name; first throws if
        // there is none.
        return (0 until list.childCount).map { list.getChildAt(it) }.first { bob in StartProgram.texts(it) }
    }

    private fun openChat(home: HomeActivity): SingleChatActivity {
        tap(sessionRow(home))
        val chat = next() as SingleChatActivity
        settle()
        return chat
    }

    private fun send(chat: SingleChatActivity, words: String) {
        chat.findViewById<EditText>(R.id.input_edit).setText(words)
        settle()
        tap(chat.findViewById(R.id.layout_txt_send))
    }

    /** The peer's message that reads [words] deleted from the menu that a long press on it opens. */
    private fun deleteFromItsMenu(chat: SingleChatActivity, words: String) {
        var bubble: View = find(chat.window.decorView, words)!!
        // Climbs from the message text to the first long-clickable ancestor, the bubble.
        while (!bubble.isLongClickable) bubble = bubble.parent as View
        bubble.performLongClick()
        settle()
        // Item 1 of operate_menu_other_text is the delete.
        choose(app.resources.getStringArray(R.array.operate_menu_other_text)[1])
    }

    @Test
    fun chatWithAPeerFromTheChatList() {
        val (home, me, peer) = homeWithPeer()
        peer.say(me, "hello Ann")
        settle()
        val row = StartProgram.texts(sessionRow(home))
        // The session row shows Bob's name, his last message and an unread count of 1.
        assertTrue(row.toString(), row.containsAll(listOf(bob, "hello Ann", "1")))

        val chat = openChat(home)
        val texts = StartProgram.texts(chat.window.decorView)
        assertTrue(texts.toString(), texts.containsAll(listOf(bob, "hello Ann")))
        send(chat, "hi Bob")
        settle()
        // The reply reaches the peer as a frame whose body.message is "hi Bob".
        assertTrue(peer.received.any { it.getAsJsonObject("body")?.get("message")?.asString == "hi Bob" })
        peer.say(me, "how are you")
        settle()
        val after = StartProgram.texts(chat.window.decorView)
        assertTrue(after.toString(), after.containsAll(listOf("hi Bob", "how are you")))

        // a voice message: the record button held for more than a second
        shadowOf(app).grantPermissions(RECORD_AUDIO, WRITE_EXTERNAL_STORAGE)
        tap(chat.findViewById(R.id.input_handle))
        tap(chat.findViewById(R.id.input_voice))
        val record = chat.findViewById<View>(R.id.record_view)
        val t = SystemClock.uptimeMillis()
        // The record button is held by a DOWN, a real 1.1 s sleep, then an UP stamped 1100 ms
        // later. The peer must then get a message_type 3 whose message is an https URL.
        record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        Thread.sleep(1100)
        record.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 1f, 1f, 0))
        settle()
        val voice = peer.received.mapNotNull { it.getAsJsonObject("body") }.firstOrNull { it["message_type"]?.asInt == 3 }
        assertTrue(voice!!["message"].asString.startsWith("https://"))

        // a peer's text deleted from its menu
        deleteFromItsMenu(chat, "how are you")
        assertFalse("how are you" in StartProgram.texts(chat.window.decorView))
        chat.onBackPressed()
        settle()
        val back = StartProgram.texts(sessionRow(home))
        // Once the chat has been opened and left, the row no longer shows the unread 1.
        assertTrue(back.toString(), "1" !in back)
    }

    @Test
    fun theOnlyMessageDeletedLeavesAnEmptyChat() {
        val (home, me, peer) = homeWithPeer()
        // friends both ways, so that no stranger's tip joins the message
        TestAccount.api("api/follow/follow", mapOf("fuid" to peer.uid), Gson().toJsonTree(ann).asJsonObject)
        TestAccount.api("api/follow/follow", mapOf("fuid" to me), peer.login)
        peer.say(me, "hello Ann")
        settle()
        val chat = openChat(home)
        deleteFromItsMenu(chat, "hello Ann")
        // With its only message deleted, the chat list has no rows at all.
        assertEquals(0, chat.findViewById<RecyclerView>(R.id.rv_chat).childCount)
    }

    @Test
    fun aRefusedSendShowsTheErrorBar() {
        val (home, me, peer) = homeWithPeer()
        peer.say(me, "hello Ann")
        // Bob blocks Ann after his message, so the reply below is refused. The chat then shows
        // layout_error in place of layout_input, with the server's tip text.
        TestAccount.api("api/block/add", mapOf("uid" to me), peer.login)
        settle()
        val chat = openChat(home)
        send(chat, "hi Bob")
        settle()
        assertTrue(chat.findViewById<View>(R.id.layout_error).isShown)
        assertFalse(chat.findViewById<View>(R.id.layout_input).isShown)
        assertEquals("you can't message this user", chat.findViewById<TextView>(R.id.tv_error_tip).text.toString())
    }

    @Test
    fun detailsFollowReportBlockAndClearTheChat() {
        val (home, me, peer) = homeWithPeer()
        peer.say(me, "hello Ann")
        settle()
        val chat = openChat(home)
        tap(chat.findViewById(R.id.title_right_container))
        val detail = next() as SingleDetailActivity
        tap(detail.findViewById(R.id.layout_action))
        // After one tap on layout_action, its label reads txt_action_follow_it.
        assertEquals(text(R.string.txt_action_follow_it), detail.findViewById<TextView>(R.id.tv_action).text.toString())
        tap(detail.findViewById(R.id.widget_report))
        choose(app.resources.getStringArray(R.array.report_user_array)[0])
        assertEquals(text(R.string.txt_report_success), toast())
        tap(detail.findViewById(R.id.widget_to_black))
        choose(text(R.string.txt_to_black))
        assertEquals(text(R.string.txt_to_black_success), toast())
        // received is cleared, so the check below sees only the answer to this send: once Ann has
        // blocked Bob, his message gets ret "fail".
        peer.received.clear()
        peer.say(me, "still there?")
        settle()
        assertTrue(peer.received.any { it.getAsJsonObject("body")?.get("ret")?.asString == "fail" })

        tap(detail.findViewById(R.id.widget_clear_chat))
        choose(text(R.string.txt_clear))
        detail.onBackPressed()
        settle()
        // Clearing the chat from the details screen and going back removes the earlier message
        // from the chat screen.
        val after = StartProgram.texts(chat.window.decorView)
        assertFalse(after.toString(), "hello Ann" in after)
    }

    @Test
    fun theTipOfANewMessageReadsAsTheChatListDoesAndComesForNewOnesOnly() {
        val (home, me, peer) = homeWithPeer()
        val cat = Peer(TestAccount.login(mobile(), "cat-phone").also { TestAccount.api("api/user/update", mapOf("nickname" to "Cat"), it) })
        assertTrue(cat.connectBlocking(5, TimeUnit.SECONDS))
        peer.say(me, "hello Ann")
        cat.say(me, "hello from Cat")
        settle()
        val tip = home.findViewById<TextView>(R.id.tv_tip_content)
        // Settles up to 10 times, and only while the tip is shown, so the check below starts from
        // a hidden tip.
        repeat(10) { if (tip.isShown) settle() }
        // Bob's chat opened from the list and left: it sends the chat's source, which is not new
        openChat(home).onBackPressed()
        settle()
        assertFalse(tip.text.toString(), tip.isShown)
        // Cat opens my chat from her list: its source is new to me, and reads as the list shows it
        cat.send("""{"action":"send_message","type":"user","request_id":"r1","body":{"to_uid":"$me","message_id":"-1",
            "message":"{\"type\":11}","message_type":101,"is_read":0}}""")
        settle()
        assertTrue(tip.isShown)
        // The tip is shown, and its text is empty.
        assertEquals("", tip.text.toString())
        // the tip opens Cat's chat, which reads it
        var card: View = tip
        // Climbs from the tip's text to the SingleMsgTipView card that takes the tap.
        while (card !is com.lorvelix.bigbang.ui.view.SingleMsgTipView) card = card.parent as View
        tap(card)
        (next() as SingleChatActivity).onBackPressed()
        settle()
        // After Cat's chat is opened from the tip and left, no unread 1 remains in the session
        // list.
        assertFalse("1" in StartProgram.texts(home.findViewById(R.id.rv_session_list)))
    }
}

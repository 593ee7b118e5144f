/*
 * Drives GroupChatActivity as a member reaches it from the launcher, while a second account is
 * online on its own socket through Phone. Accounts and groups are set up, and server-side results
 * checked, through TestAccount's login and api calls. room opens the app side: it caches a login,
 * launches HomeActivity, finds the group's row in whichever visible list shows it, and taps
 * through GroupCoverActivity into the chat. device and reset clear login and IM state around every
 * test, so each one starts logged out. The tests cover talking with history, making a member a
 * manager from the member card, and quitting from the group space's member list.
 */
package com.lorvelix.bigbang.ui.activity.group

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.StartProgram
import com.lorvelix.bigbang.StartProgram.Companion.launch
import com.lorvelix.bigbang.StartProgram.Companion.next
import com.lorvelix.bigbang.StartProgram.Companion.tap
import com.lorvelix.bigbang.TestAccount
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.ui.activity.HomeActivity
import com.lorvelix.bigbang.ui.adapter.UGCListAdapter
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
import org.robolectric.shadows.ShadowDialog
import java.net.URI
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** The room's jobs in GroupChatActivity, reached from the launcher, with another member on its own phone. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class GroupChatJobsTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Eight random digits after "138" give each call a new mobile number, and so a new account;
     * one test makes several.
     */
    fun mobile() = "138" + (10000000..99999999).random()

    @Before
    fun device() {
        TestAccount.loggedOut()
        TestAccount.imBound()
    }

    @After
    fun reset() {
        TestAccount.dropIM()
        TestAccount.loggedOut()
    }

    /** Another member's phone on the IM socket of the server stand-in. */
    class Phone(login: JsonObject) : WebSocketClient(URI("wss://chat-gateway.example:443"), mapOf(
        "X-App-Uid" to login.getAsJsonObject("login_info")["uid"].asString,
        "X-App-Imtoken" to login.getAsJsonObject("device_info")["im_token"].asString)) {
        /**
         * Filled from the socket's own thread by onMessage, and drained by ask on the test thread.
         */
        val frames = LinkedBlockingQueue<JsonObject>()
        /**
         * The constructor fails unless the socket opens within five seconds. Its handshake headers
         * carry the uid and im_token taken from the login reply.
         */
        init { check(connectBlocking(5, TimeUnit.SECONDS)) }
        override fun onOpen(handshake: ServerHandshake) {}
        override fun onMessage(message: String) { frames.add(Gson().fromJson(message, JsonObject::class.java)) }
        override fun onClose(code: Int, reason: String?, remote: Boolean) {}
        override fun onError(ex: Exception) {}

        /** Sends a frame and waits for the server's answer to it. */
        fun ask(action: String, body: Map<String, Any>): JsonObject {
            // nanoTime in the request id keeps each request distinct, so ask returns only the
            // response to its own frame.
            val id = "$action-${System.nanoTime()}"
            send(Gson().toJson(mapOf("action" to action, "type" to "group", "request_id" to id, "body" to body)))
            // Pushes and other frames that arrive first are taken off the queue and dropped, so a
            // later ask never sees them. Every poll waits up to five seconds.
            while (true) {
                val f = frames.poll(5, TimeUnit.SECONDS) ?: throw AssertionError("no answer to $action")
                if (f["action"].asString == "response" && f["request_id"].asString == id) return f.getAsJsonObject("body")
            }
        }
    }

    /** A room made by its owner on another phone, who is in it on the IM socket. */
    fun ownerInRoom(): Triple<JsonObject, JsonObject, Phone> {
        val m = mobile()
        val owner = TestAccount.login(m, "owner-$m")
        TestAccount.api("api/user/update", mapOf("nickname" to "Owner$m"), owner)
        // The reply's group_info gives the group_id and name used in every later step.
        val group = TestAccount.api("api/group/add", mapOf("act" to "create", "name" to "Talk$m", "group_type" to "1"), owner)
            .getAsJsonObject("group_info")
        val phone = Phone(owner)
        // The owner enters the room on the socket, with is_reconnect 0, and must be answered
        // "succ" before anyone else joins.
        assertEquals("succ", phone.ask("join_group", mapOf("group_id" to group["group_id"].asString, "is_reconnect" to 0))["ret"].asString)
        return Triple(owner, group, phone)
    }

    /**
     * Flattens a view tree depth first, each view ahead of its children, so lookups can scan a
     * whole window.
     */
    fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /** From the launcher's discover list through the group's cover into the room. */
    fun room(group: JsonObject, nickname: String, m: String = mobile()): GroupChatActivity {
        TestAccount.cacheLoggedIn(m, nickname)
        // Created before launch, so the IM manager exists when HomeActivity starts.
        SimpleIMManager.getInst()
        val home = launch() as HomeActivity
        // the list shows the cached groups until the server's reply comes, which a busy machine delays
        for (attempt in 1..10) {
            // Each visible list is scrolled to every position, with 50 ms idled, so the row is
            // bound. The match must be a direct child of the list whose texts include the group's
            // name.
            val row = views(home.window.decorView).filterIsInstance<RecyclerView>().filter { it.isShown }.asSequence().flatMap { list ->
                (0 until (list.adapter?.itemCount ?: 0)).asSequence().mapNotNull { i ->
                    list.scrollToPosition(i)
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                    views(list).firstOrNull { it.parent == list && group["name"].asString in StartProgram.texts(it) }
                }
            }.firstOrNull()
            if (row != null) { tap(row); break }
            // If no row matched yet, settle lets pending replies arrive before the next of at most
            // ten attempts.
            StartProgram.settle()
        }
        // No tap happens between these two screens: the cover is expected to go on into the chat
        // by itself.
        next() as GroupCoverActivity
        return next() as GroupChatActivity
    }

    private fun chatTexts(chat: GroupChatActivity) = StartProgram.texts(chat.findViewById(R.id.rv_chat))

    @Test
    fun membersTalkInTheRoomWithItsHistory() {
        val (owner, group, phone) = ownerInRoom()
        // Sent before the app user enters, so "Welcome" can only reach the chat through the room's
        // history.
        phone.ask("send_message", mapOf("group_id" to group["group_id"].asString, "message" to "Welcome", "message_type" to 0))
        val chat = room(group, "Eve")
        assertTrue(chatTexts(chat).toString(), "Welcome" in chatTexts(chat))

        chat.findViewById<EditText>(R.id.input_edit).setText("Hello all")
        tap(chat.findViewById(R.id.txt_send))
        // The history's first entry is the newest message: "Hello all" was sent after "Welcome"
        // and sits at index 0.
        val history = TestAccount.api("api/group/messages2", mapOf("group_id" to group["group_id"].asString), owner)
        assertEquals("Hello all", history.getAsJsonArray("list")[0].asJsonObject["message"].asString)
        // The app's own message, last in the room handler's list, should be confirmed: status 0
        // and the server's id instead of a negative temporary one.
        val mine = SimpleIMManager.getInst().roomHandler.msgList.last()
        assertEquals(0, mine.status)
        assertTrue(mine.id, !mine.id.startsWith("-"))

        phone.ask("send_message", mapOf("group_id" to group["group_id"].asString, "message" to "Hi Eve", "message_type" to 0))
        // Lets the owner's push reach the open chat before its texts are read.
        StartProgram.settle()
        assertTrue(chatTexts(chat).toString(), chatTexts(chat).containsAll(listOf("Welcome", "Hello all", "Hi Eve")))
        phone.close()
    }

    /** The shown dialog's view that shows the text. */
    fun inDialog(text: String): View = views(ShadowDialog.getLatestDialog().window!!.decorView)
        .first { it.isShown && it is android.widget.TextView && it.text.toString() == text }.let { it.parent as? View ?: it }

    @Test
    fun theOwnerMakesAMemberAManagerFromTheMemberCard() {
        val m = mobile()
        // Here the app user is the owner: the number m that creates the group is the one room logs
        // in with below.
        val me = TestAccount.login(m, "test-$m")
        TestAccount.api("api/user/update", mapOf("nickname" to "Olga"), me)
        val group = TestAccount.api("api/group/add", mapOf("act" to "create", "name" to "Club$m", "group_type" to "1"), me)
            .getAsJsonObject("group_info")
        val gid = group["group_id"].asString
        val mb = mobile()
        val member = TestAccount.login(mb, "member-$mb")
        TestAccount.api("api/user/update", mapOf("nickname" to "Mia$mb"), member)
        // The member joins through the API and then on the socket, and sends a message so that a
        // row with their avatar shows in the owner's chat.
        TestAccount.api("api/group/join", mapOf("group_id" to gid), member)
        val phone = Phone(member)
        phone.ask("join_group", mapOf("group_id" to gid, "is_reconnect" to 0))
        phone.ask("send_message", mapOf("group_id" to gid, "message" to "Hello owner", "message_type" to 0))
        val chat = room(group, "Olga", m)
        // The row must be a direct child of a RecyclerView whose texts include the member's
        // message. Its avatar opens the member card dialog.
        val row = views(chat.findViewById(R.id.rv_chat)).first { it.parent is RecyclerView && "Hello owner" in StartProgram.texts(it) }
        tap(row.findViewById(R.id.iv_item_avatar))
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.group_dialog_iv_more))
        tap(inDialog(chat.getString(R.string.txt_set_manager)))
        // Confirms in the confirmation dialog that follows the menu choice.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_right))
        // After the promotion, the member's own view of the group is expected to show role "2".
        assertEquals("2", TestAccount.api("api/group/info", mapOf("group_id" to gid), member).getAsJsonObject("member_info")["role"].asString)
        phone.close()
    }

    @Test
    fun aMemberQuitsTheGroupFromItsMemberList() {
        val (owner, group, phone) = ownerInRoom()
        val gid = group["group_id"].asString
        val m = mobile()
        TestAccount.api("api/group/join", mapOf("group_id" to gid), TestAccount.login(m, "test-$m"))
        // A work posted to the group: send_to holds the target group ids as JSON text, and res the
        // work's content items.
        TestAccount.api("api/story/add", mapOf("send_to" to """{"group_ids":["$gid"]}""",
            "res" to """[{"type":0,"content":"Our first trip"}]"""), owner)
        val chat = room(group, "Quinn", m)
        tap(chat.findViewById(R.id.iv_group_space))
        val space = next() as GroupSpaceActivity
        // the group's works (api/group/story)
        tap(views(space.window.decorView).first { it is android.widget.TextView && it.text.toString() ==
            space.resources.getStringArray(R.array.tab_group_space_normal)[0] }.parent as View)
        val works = views(space.window.decorView).filterIsInstance<RecyclerView>().first { it.isShown && it.adapter is UGCListAdapter }
        // The owner's work shows the owner's nickname, which starts with "Owner".
        assertTrue(StartProgram.texts(works).toString(), StartProgram.texts(works).any { it.startsWith("Owner") })
        tap(views(space.window.decorView).first { it is android.widget.TextView && it.text.toString() ==
            space.resources.getStringArray(R.array.tab_group_space_normal)[1] }.parent as View)
        val members = views(space.window.decorView).filterIsInstance<RecyclerView>().first { it.isShown && it.adapter is com.lorvelix.bigbang.ui.adapter.GroupMemberAdapter }
        // Scrolls to the last member and taps that row. Its menu's first entry is the quit option
        // the test expects.
        members.scrollToPosition(members.adapter!!.itemCount - 1)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        tap(members.getChildAt(members.childCount - 1))
        tap(inDialog(space.resources.getStringArray(R.array.operate_menu_group_quit)[0]))
        // Quitting leaves the group space for GroupCoverActivity.
        assertTrue(next() is GroupCoverActivity)
        // Only one uid is left in the group after the quit, the owner's.
        assertEquals(1, TestAccount.api("api/group/memberuids", mapOf("group_id" to gid), owner).getAsJsonObject("uids").size())
        phone.close()
    }
}

/*
 * Drives the group room screens under Robolectric as one account in the app, while other accounts
 * act through the server API and through GroupChatJobsTest.Phone sockets, and then checks both the
 * screen and what those sockets or the API report. Each test builds its scene with memberIn or
 * myRoomWithMember: these create accounts and a room over the API, and room then enters the room
 * from the Home tab. choose, memberMenu and titleMenu tap through dialogs and popup windows.
 * pushed drains a phone's frame queue until the wanted action shows up, so frames of other actions
 * are lost on the way. Setup and teardown both log out and rebind or drop IM, and teardown also
 * clears the floating-window singleton, so no test sees the state of another.
 */
package com.lorvelix.bigbang.ui.activity.group

import android.view.View
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.StartProgram
import com.lorvelix.bigbang.StartProgram.Companion.next
import com.lorvelix.bigbang.StartProgram.Companion.tap
import com.lorvelix.bigbang.TestAccount
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.ui.activity.HomeActivity
import com.lorvelix.bigbang.ui.activity.message.SingleChatActivity
import com.lorvelix.bigbang.ui.view.floating.FloatViewManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.util.concurrent.TimeUnit

/** The room's members and the room itself: online list, member card, roles, kick, leave, float window, report, tips. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class GroupRoomMembersTest {
    /**
     * Used only to resolve strings and string arrays for the assertions.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * An instance kept only for its helpers (ownerInRoom, mobile, views, inDialog); building it
     * runs none of its tests.
     */
    private val jobs = GroupChatJobsTest()

    @Before
    fun device() {
        // Every test starts logged out with IM bound; room later caches a login for the chosen
        // mobile.
        TestAccount.loggedOut()
        TestAccount.imBound()
    }

    @After
    fun reset() {
        // Clears the FloatViewManager singleton so that a float view made by the shrink test is
        // not carried into the next test.
        ReflectionHelpers.setStaticField(FloatViewManager::class.java, "sInst", null)
        TestAccount.dropIM()
        TestAccount.loggedOut()
    }

    /**
     * Asks the server for the profile of the login's own uid, using that same login, and returns
     * its nickname.
     */
    private fun nickname(login: JsonObject) =
        TestAccount.api("api/user/info", mapOf("uid" to login.getAsJsonObject("login_info")["uid"].asString), login)
            .getAsJsonObject("account")["nickname"].asString

    private fun uid(login: JsonObject) = login.getAsJsonObject("login_info")["uid"].asString

    /**
     * Collects the texts of every view in the most recently shown dialog, which is all
     * ShadowDialog tracks.
     */
    private fun dialogTexts() = StartProgram.texts(ShadowDialog.getLatestDialog().window!!.decorView)

    /** Taps the row (or list item) of the latest dialog that shows the text. */
    private fun choose(text: String) {
        var v: View = jobs.inDialog(text)
        // Climbs from the matched text to the first clickable ancestor; it stops early at a
        // ListView item so that the list's item click fires, and it stops at the root, whose
        // parent is not a View.
        while (!v.isClickable && v.parent !is ListView && v.parent is View) v = v.parent as View
        tap(v)
    }

    /** The views that the app put in windows of their own (title menu, float view). */
    private fun windows(): List<View> = ReflectionHelpers.getField<List<View>>(WindowManagerGlobal.getInstance(), "mViews")

    /**
     * Opens the title popup and then taps the item in the last window that holds that id, because
     * the popup is added as its own window after the activity's.
     */
    private fun titleMenu(chat: GroupChatActivity, item: Int) {
        tap(chat.findViewById(R.id.iv_menu))
        tap(windows().mapNotNull { it.findViewById<View>(item) }.last())
    }

    /** The next frame pushed to a phone with this action. */
    private fun pushed(phone: GroupChatJobsTest.Phone, action: String): JsonObject {
        while (true) {
            // Waits up to 5 seconds for each frame and fails with "no <action>" when none arrives;
            // frames of any other action are consumed and dropped.
            val f = phone.frames.poll(5, TimeUnit.SECONDS) ?: throw AssertionError("no $action")
            if (f["action"].asString == action) return f.getAsJsonObject("body")
        }
    }

    /** Into the room from the Mine tab, as the app's account (on mobile m) that owns or joined it. */
    private fun room(name: String, m: String, nickname: String): GroupChatActivity {
        // Caches a login for mobile m so that the app starts as that account, and touches
        // SimpleIMManager before Home is launched.
        TestAccount.cacheLoggedIn(m, nickname)
        SimpleIMManager.getInst()
        val home = StartProgram.launch() as HomeActivity
        // Taps the parent of the tab label that matches the first entry of the room tab array,
        // then the first shown list row whose texts contain the room name.
        tap(jobs.views(home.window.decorView).first { it is TextView && it.text.toString() ==
            home.resources.getStringArray(R.array.tab_room_indicator_array)[0] }.parent as View)
        tap(jobs.views(home.window.decorView).first { it.parent is RecyclerView && it.isShown && name in StartProgram.texts(it) })
        // The row opens the room's cover first, which then leads into the chat; either cast fails
        // the test if the flow goes elsewhere.
        next() as GroupCoverActivity
        return next() as GroupChatActivity
    }

    /** The room of an owner who is in it on another phone, entered by a new member (mobile m) in the app. */
    private fun memberIn(nickname: String, m: String = jobs.mobile()): Triple<JsonObject, GroupChatActivity, GroupChatJobsTest.Phone> {
        // The owner is already in the room on a phone; account m joins over the API before the app
        // enters, so the app sees itself as a member.
        val (owner, group, phone) = jobs.ownerInRoom()
        TestAccount.api("api/group/join", mapOf("group_id" to group["group_id"].asString), TestAccount.login(m, "test-$m"))
        return Triple(owner, room(group["name"].asString, m, nickname), phone)
    }

    /** A room I own (in the app) with a member on their own phone who said something; the member's role as given. */
    private fun myRoomWithMember(role: String?): Triple<GroupChatActivity, JsonObject, GroupChatJobsTest.Phone> {
        // role null leaves the member a guest who never joins over the API, and role "2" makes
        // them a manager after they join; in every case their phone enters the room on the socket
        // and says "Hi from Max", so there is a chat row to open their card from.
        val m = jobs.mobile()
        val me = TestAccount.login(m, "test-$m")
        TestAccount.api("api/user/update", mapOf("nickname" to "Olga"), me)
        // Creates a group_type 1 room named Den plus the mobile, which room later finds by that
        // name in the list.
        val gid = TestAccount.api("api/group/add", mapOf("act" to "create", "name" to "Den$m", "group_type" to "1"), me)
            .getAsJsonObject("group_info")["group_id"].asString
        val mb = jobs.mobile()
        val member = TestAccount.login(mb, "member-$mb")
        TestAccount.api("api/user/update", mapOf("nickname" to "Max$mb"), member)
        if (role != null) TestAccount.api("api/group/join", mapOf("group_id" to gid), member)
        if (role == "2") TestAccount.api("api/group/manager", mapOf("group_id" to gid, "uid" to uid(member), "role" to "2"), me)
        val phone = GroupChatJobsTest.Phone(member)
        phone.ask("join_group", mapOf("group_id" to gid, "is_reconnect" to 0))
        phone.ask("send_message", mapOf("group_id" to gid, "message" to "Hi from Max", "message_type" to 0))
        return Triple(room("Den$m", m, "Olga"), member, phone)
    }

    /** The more menu of the card of who said the text in the room. */
    private fun memberMenu(chat: GroupChatActivity, said: String = "Hi from Max") {
        // Finds the chat row that holds the message, taps its avatar to open the member card
        // dialog, then taps the card's more button, which opens the action list that choose works
        // on.
        val row = jobs.views(chat.findViewById(R.id.rv_chat)).first { it.parent is RecyclerView && said in StartProgram.texts(it) }
        tap(row.findViewById(R.id.iv_item_avatar))
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.group_dialog_iv_more))
    }

    @Test
    fun theOnlineListOpensAMemberCardToFollowMentionAndChat() {
        val (owner, chat, phone) = memberIn("Ivy")
        tap(chat.findViewById(R.id.tv_member_count))
        val name = nickname(owner)
        val list = ShadowDialog.getLatestDialog()
        // The owner's nickname must appear in the online list dialog; on failure the message shows
        // the texts that were found.
        assertTrue(dialogTexts().toString(), name in dialogTexts())
        choose(name)
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.group_dialog_chat))
        assertTrue(next() is SingleChatActivity)
        // The online list dialog, held from before the single chat opened, is tapped again to
        // reopen the owner's card.
        tap(jobs.views(list.window!!.decorView).first { it.parent is ListView && name in StartProgram.texts(it) })
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.group_dialog_follow))
        // After follow, the card must show the txt_action_follow_it label.
        assertTrue(dialogTexts().toString(), dialogTexts().any { it.trim() == app.getString(R.string.txt_action_follow_it) })
        // @ also closes the online list (and its listener on the event bus)
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.group_dialog_at))
        assertTrue(chat.findViewById<EditText>(R.id.input_edit).text.toString().contains("@$name"))
        phone.close()
    }

    @Test
    fun theOwnerCancelsAManagerThenRemovesHimAndHisPhoneLearnsIt() {
        val (chat, member, phone) = myRoomWithMember("2")
        memberMenu(chat)
        // Cancel manager asks for confirmation; its right button confirms, after which the server
        // must report role 1 for the member.
        choose(chat.getString(R.string.txt_cancel_manager))
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_right))
        val info = mapOf("group_id" to SimpleIMManager.getInst().roomHandler.groupInfo.group_id)
        assertEquals("1", TestAccount.api("api/group/info", info, member).getAsJsonObject("member_info")["role"].asString)
        memberMenu(chat)
        // The remove text is chosen twice: once in the more menu and once in the dialog that it
        // opens.
        choose(chat.getString(R.string.txt_remove_member))
        choose(chat.getString(R.string.txt_remove_member))
        var notice: JsonObject
        // Notices for other changes, such as the earlier move to role 1, are skipped until one
        // with role -1 arrives, and its uid must be the member's.
        do notice = pushed(phone, "notice").getAsJsonObject("data") while (notice["role"].asString != "-1")
        assertEquals(uid(member), notice["uid"].asString)
        phone.close()
    }

    @Test
    fun theOwnerKicksAGuestOutOfTheRoom() {
        val (chat, guest, phone) = myRoomWithMember(null)
        memberMenu(chat)
        // Lift away opens a second list, whose kick-out item must send kick_off with the guest's
        // uid to the guest's phone.
        choose(chat.getString(R.string.txt_lift_away))
        choose(chat.getString(R.string.txt_kick_out_room))
        assertEquals(uid(guest), pushed(phone, "kick_off")["to_uid"].asString)
        phone.close()
    }

    @Test
    fun leavingTheRoomFromTheTitleMenuTellsTheRoom() {
        val m = jobs.mobile()
        val (_, chat, phone) = memberIn("Lea", m)
        // Drops the frames queued so far, so that pushed finds the exit_group caused by this
        // leave.
        phone.frames.clear()
        titleMenu(chat, R.id.widget_room_close)
        assertTrue(chat.isFinishing)
        // The leaver's uid is read from a fresh API login of the same mobile m that the app uses.
        assertEquals(uid(TestAccount.login(m, "test-$m")), pushed(phone, "exit_group")["uid"].asString)
        phone.close()
    }

    @Test
    fun theRoomShrinksToTheFloatingWindowAndComesBack() {
        val (_, chat, phone) = memberIn("Fay")
        // Zooming in shrinks the activity window to width 5 while the float view shows in a window
        // of its own.
        titleMenu(chat, R.id.widget_zoom_in)
        assertEquals(5, chat.window.attributes.width)
        var float = windows().mapNotNull { it.findViewById<View>(R.id.rl_small_window) }.last()
        // Climbs from rl_small_window to the first ancestor with a click listener, which is the
        // one that brings the room back to full width.
        while (!float.hasOnClickListeners()) float = float.parent as View
        tap(float)
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, chat.window.attributes.width)
        assertFalse(chat.isFinishing)
        phone.close()
    }

    @Test
    fun aMemberReportsTheRoom() {
        val (_, chat, phone) = memberIn("Rue")
        titleMenu(chat, R.id.widget_report)
        // Picks the first reason in the report array; the success toast confirms that the report
        // went through.
        choose(app.resources.getStringArray(R.array.report_group_array)[0])
        assertEquals(app.getString(R.string.txt_report_success), StartProgram.toast())
        phone.close()
    }

    @Test
    fun theRoomTurningToPicturesShowsItsAnimatedTip() {
        val phone = memberIn("Tia").third
        // The owner's phone switches the room to live_mode 1; settle lets the app handle that
        // frame before the tip dialog is read.
        phone.ask("set_live_mode", mapOf("live_mode" to 1))
        StartProgram.settle()
        assertTrue(dialogTexts().toString(), app.getString(R.string.txt_tip_pmode_on) in dialogTexts())
        phone.close()
    }

    @Test
    fun aManagerMayRemoveAMemberButNeitherSetManagersNorTouchTheOwner() {
        val (owner, group, phone) = jobs.ownerInRoom()
        val gid = group["group_id"].asString
        val m = jobs.mobile()
        val mb = jobs.mobile()
        // Account m, with said null, becomes a manager over the API and is the one the app runs
        // as; account mb joins on a phone and speaks, so it has a chat row.
        for ((login, said) in listOf(TestAccount.login(m, "test-$m") to null, TestAccount.login(mb, "member-$mb") to "Hi from Max")) {
            TestAccount.api("api/group/join", mapOf("group_id" to gid), login)
            if (said == null) TestAccount.api("api/group/manager", mapOf("group_id" to gid, "uid" to uid(login), "role" to "2"), owner)
            else GroupChatJobsTest.Phone(login).apply { ask("join_group", mapOf("group_id" to gid, "is_reconnect" to 0)) }
                .ask("send_message", mapOf("group_id" to gid, "message" to said, "message_type" to 0))
        }
        // The owner speaks too, so that the owner's card can also be opened from a chat row.
        phone.ask("send_message", mapOf("group_id" to gid, "message" to "Hi from the owner", "message_type" to 0))
        val chat = room(group["name"].asString, m, "Mona")
        memberMenu(chat)
        // A manager's menu for a member must offer remove but not set manager.
        assertTrue(dialogTexts().toString(), chat.getString(R.string.txt_remove_member) in dialogTexts())
        assertFalse(chat.getString(R.string.txt_set_manager) in dialogTexts())
        // Closes this menu so that the next latest dialog is the owner's card.
        ShadowDialog.getLatestDialog().dismiss()
        memberMenu(chat, "Hi from the owner")
        // On the owner's card only report may appear, with no remove, lift-away or cancel-manager
        // item.
        assertTrue(dialogTexts().toString(), chat.getString(R.string.txt_report) in dialogTexts() && listOf(R.string.txt_remove_member,
            R.string.txt_lift_away, R.string.txt_cancel_manager).none { chat.getString(it) in dialogTexts() })
        phone.close()
    }
}

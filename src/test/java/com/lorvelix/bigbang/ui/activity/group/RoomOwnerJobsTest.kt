/*
 * Exercises the owner's, a manager's and a member's actions in a group room under Robolectric: the
 * toolkit panel, the group space manage page, friend invites and the voice mic. room() builds the
 * scene over the server API, logs in a second session for the app's mobile to read the server's
 * side, caches the app login and walks from Home into the room. The view helpers search every
 * window listed by WindowManagerGlobal, so popups, dialogs and floating panels all count. mate()
 * adds a member connected on a socket, whose frames got() reads while skipping other actions. The
 * owner field is set only by room(), so room() must run before anything reads it.
 */
package com.lorvelix.bigbang.ui.activity.group

import android.Manifest.permission.READ_PHONE_STATE
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.RECORD_AUDIO
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.graphics.Bitmap
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.StartProgram.Companion.toast
import com.lorvelix.bigbang.StartProgram
import com.lorvelix.bigbang.StartProgram.Companion.launch
import com.lorvelix.bigbang.StartProgram.Companion.next
import com.lorvelix.bigbang.StartProgram.Companion.tap
import com.lorvelix.bigbang.TestAccount
import com.lorvelix.bigbang.common.imageselector.AlbumActivity
import com.lorvelix.bigbang.common.imageselector.CaptureImageActivity
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.ui.activity.HomeActivity
import com.lorvelix.bigbang.ui.activity.whiteboard.AlbumJobsTest
import com.youme.voiceengine.api
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The owner's toolkit and group space and voice in a room, from the launcher. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class RoomOwnerJobsTest {
    /**
     * Used only for permissions, the cache dir and resource lookups.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Builds an 11-digit mobile from 138 plus eight random digits between 10000000 and 99999999,
     * such as 13845678901, so each call gives a fresh account.
     */
    private fun mobile() = "138" + (10000000..99999999).random()

    @Before
    fun device() {
        TestAccount.loggedOut()
        TestAccount.imBound()
        // The phone-state permission is granted before any launch, so the app never stops to ask
        // for it.
        shadowOf(app).grantPermissions(READ_PHONE_STATE)
    }

    @After
    fun reset() {
        TestAccount.dropIM()
        TestAccount.loggedOut()
    }

    /**
     * Lists a view and all its descendants depth first, with each parent before its children.
     */
    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /** Every window on the screen: activities, dialogs and the floating panels. */
    private fun windows(): List<View> {
        // Reads WindowManagerGlobal's view list by reflection and copies it, so that windows
        // opened later don't change a list that is being walked.
        val global = Class.forName("android.view.WindowManagerGlobal")
        val inst = global.getMethod("getInstance").invoke(null)
        @Suppress("UNCHECKED_CAST")
        return (global.getDeclaredField("mViews").apply { isAccessible = true }.get(inst) as List<View>).toList()
    }

    /** The shown view with this id in the window on top. */
    private fun shown(id: Int): View = windows().reversed().flatMap { views(it) }.first { it.id == id && it.isShown }

    /**
     * Like shown, but matches a TextView by its exact text, top window first.
     */
    private fun shownText(text: String): View = windows().reversed().flatMap { views(it) }
        .first { it is TextView && it.text.toString() == text && it.isShown }

    /**
     * The owner's login from the latest room() call; other tests read it to act as the owner on a
     * phone of its own.
     */
    private lateinit var owner: JsonObject

    /** A room made before on the server, entered from the Mine tab by its owner (role 9), a manager (2) or a member (1). */
    private fun room(settings: Map<String, String> = emptyMap(), role: Int = 9, other: String? = null,
                     kind: Map<String, String> = mapOf("group_type" to "1")): Pair<JsonObject, GroupChatActivity> {
        val m = mobile()
        owner = TestAccount.login(m, "test-$m")
        TestAccount.api("api/user/update", mapOf("nickname" to "Own$m"), owner)
        val gid = TestAccount.api("api/group/add", mapOf("act" to "create", "name" to "Den$m") + kind, owner)
            .getAsJsonObject("group_info")["group_id"].asString
        // A second room by the same owner, made only so that it can be picked as the recommended
        // room.
        other?.let { TestAccount.api("api/group/add", mapOf("act" to "create", "name" to it, "group_type" to "1"), owner) }
        var mine = m
        // For role 1 or 2, a second account joins and is given that role by the owner, and the app
        // then runs as that account instead of the owner.
        if (role < 9) {
            mine = mobile()
            val member = TestAccount.login(mine, "pad-$mine")
            TestAccount.api("api/group/join", mapOf("group_id" to gid), member)
            TestAccount.api("api/group/manager", mapOf("group_id" to gid, "uid" to
                member.getAsJsonObject("login_info")["uid"].asString, "role" to "$role"), owner)
        }
        // Settings such as channel_status or join_stat are applied by the owner after the room is
        // set up.
        TestAccount.api("api/group/change", mapOf("group_id" to gid) + settings, owner)
        // the phone's other login, to see the server's side
        val pad = TestAccount.login(mine, "pad-$mine")
        // The app itself runs as the mobile chosen above, with a nickname of Me plus the mobile.
        TestAccount.cacheLoggedIn(mine, "Me$mine")
        SimpleIMManager.getInst()
        val home = launch() as HomeActivity
        tap(views(home.window.decorView).first { it is TextView && it.text.toString() ==
            home.resources.getStringArray(R.array.tab_room_indicator_array)[0] }.parent as View)
        tap(views(home.window.decorView).first { it.parent is RecyclerView && it.isShown && "Den$m" in StartProgram.texts(it) })
        next() as GroupCoverActivity
        // The pad login comes first in the pair, so that tests can check the server as the app's
        // own account.
        return pad to next() as GroupChatActivity
    }

    private fun group(login: JsonObject): JsonObject {
        // Takes the group id of the room the app is in and asks the server for that group's info
        // as the given login.
        val gid = SimpleIMManager.getInst().roomHandler.groupInfo.group_id
        return TestAccount.api("api/group/info", mapOf("group_id" to gid), login).getAsJsonObject("group_info")
    }

    /** Another member of the room on its own phone, in the room on the IM socket. */
    private fun mate(): Pair<String, GroupChatJobsTest.Phone> {
        // Joins over the API and then on the socket; settle lets the app handle the join before
        // the test goes on.
        val gid = SimpleIMManager.getInst().roomHandler.groupInfo.group_id
        val m = mobile()
        val login = TestAccount.login(m, "mate-$m")
        TestAccount.api("api/group/join", mapOf("group_id" to gid), login)
        val phone = GroupChatJobsTest.Phone(login)
        phone.ask("join_group", mapOf("group_id" to gid, "is_reconnect" to 0))
        StartProgram.settle()
        return login.getAsJsonObject("login_info")["uid"].asString to phone
    }

    /** The body of the next frame of this action that the phone got. */
    private fun GroupChatJobsTest.Phone.got(action: String): JsonObject {
        while (true) {
            // Waits up to 5 seconds for each frame; frames of other actions are consumed and
            // dropped.
            val f = frames.poll(5, java.util.concurrent.TimeUnit.SECONDS) ?: throw AssertionError("no $action")
            if (f["action"].asString == action) return f.getAsJsonObject("body")
        }
    }

    private fun toolkit(chat: GroupChatActivity, item: Int) {
        // Opens the toolkit panel, then taps the shown item in the topmost window that holds it.
        tap(chat.findViewById(R.id.layout_toolkit))
        tap(shown(item))
    }

    @Test
    fun theOwnersToolkitTurnsOnPrivateModeAndFreeMic() {
        // channel_status 1 starts the room without free mic; after the two toolkit taps, the
        // server must report is_public 0 and channel_status 0.
        val (me, chat) = room(mapOf("channel_status" to "1"))
        toolkit(chat, R.id.widget_private_control)
        toolkit(chat, R.id.widget_mic_free_control)
        val group = group(me)
        assertEquals(0, group["is_public"].asInt)
        assertEquals(0, group["channel_status"].asInt)
    }

    @Test
    fun theOwnersTopicReachesTheMembersAndShowsInTheRoom() {
        val (_, chat) = room()
        val (_, mate) = mate()
        toolkit(chat, R.id.widget_topic)
        (windows().reversed().flatMap { views(it) }.first { it is EditText && it.isShown } as EditText).setText("Cats")
        // The right button confirms the topic; the mate must then get set_subject, and the chat
        // list must show the format_subject line.
        tap(shown(R.id.common_dialog_right))
        assertEquals("Cats", mate.got("set_subject")["subject"].asString)
        assertTrue(chat.getString(R.string.format_subject, "Cats") in StartProgram.texts(chat.findViewById(R.id.rv_chat)))
        mate.close()
    }

    @Test
    fun anAlbumFromTheToolkitsGalleryTurnsTheRoomToPictureModeForAll() {
        val (me, chat) = room()
        // The album detail holds one picture, added as an album by the owner so that it appears on
        // the owner's album page.
        val detail = """{"album_type":"31","photo_list":[{"res_type":1,"res_content":"https://oss.example/bigbang/a.png","res_ratio":1.0}]}"""
        TestAccount.api("api/album/add", mapOf("name" to "Sea", "thumbnail" to "https://oss.example/bigbang/a.png", "detail" to detail), me)
        val (_, mate) = mate()
        toolkit(chat, R.id.widget_pmode_gallery)
        val albums = next() as com.lorvelix.bigbang.ui.activity.whiteboard.AlbumMineActivity
        // Opens the first tab of the album page, then the Sea album, whose right action starts
        // picture mode.
        tap(shownText(albums.resources.getStringArray(R.array.my_album_indicator_array)[0]).parent as View)
        tap(views(albums.window.decorView).first { it.parent is RecyclerView && it.isShown && "Sea" in StartProgram.texts(it) })
        tap((next() as com.lorvelix.bigbang.ui.activity.whiteboard.AlbumDetailActivity).findViewById(R.id.album_detail_fl_action_right))
        // Both the mate and the app must switch to live_mode 1, and the game container must become
        // visible.
        assertEquals(1, mate.got("set_live_mode")["live_mode"].asInt)
        assertEquals(1, SimpleIMManager.getInst().roomHandler.groupLiveInfo.live_mode)
        assertEquals(View.VISIBLE, chat.findViewById<View>(R.id.layout_game_container).visibility)
        mate.close()
    }

    @Test
    fun theSettingButtonOpensTheManagePageWhereTheOwnerRenamesVerifiesAndDismisses() {
        val (me, chat) = room(mapOf("join_stat" to "1"))
        toolkit(chat, R.id.widget_group_setting)
        val space = next() as GroupSpaceActivity
        // The setting button opens the group space on its third page (index 2), the manage page.
        assertEquals(2, space.findViewById<androidx.viewpager.widget.ViewPager>(R.id.widget_vp_content).currentItem)
        tap(shown(R.id.manage_layout_name))
        val naming = next() as EditGroupNameActivity
        naming.findViewById<EditText>(R.id.ed_input).setText("shit happens")
        tap(shownText(naming.getString(R.string.txt_complete)))
        // The first name is refused with the toast shown; the screen stays open, so the second
        // name is typed into the same screen.
        assertEquals("this text can't be used", toast())
        naming.findViewById<EditText>(R.id.ed_input).setText("Renamed")
        tap(shownText(naming.getString(R.string.txt_complete)))
        assertEquals("Renamed", (shown(R.id.manage_tv_name) as TextView).text.toString())
        (shown(R.id.manage_switch_verify) as CompoundButton).performClick()
        StartProgram.settle()
        assertEquals("Renamed", group(me)["name"].asString)
        assertEquals(0, group(me)["join_stat"].asInt)
        tap(shown(R.id.manage_tv_dismiss))
        tap(shown(R.id.common_dialog_right))
        assertTrue(space.isFinishing)
        // After dismissal the owner's room list must be empty; a missing list also counts as 0.
        assertEquals(0, TestAccount.api("api/group/mylist", emptyMap(), me).getAsJsonArray("list")?.size() ?: 0)
    }

    @Test
    fun aMemberRefusesTheMicInviteIsNotLetOnThenAcceptsAndIsTakenOff() {
        // The app is a plain member (role 1) with free mic off; the owner enters on a phone of its
        // own to send the invites.
        room(mapOf("channel_status" to "1"), role = 1)
        val gid = SimpleIMManager.getInst().roomHandler.groupInfo.group_id
        val ownerPhone = GroupChatJobsTest.Phone(owner)
        ownerPhone.ask("join_group", mapOf("group_id" to gid, "is_reconnect" to 0))
        // Recording is granted so that accepting can put the member on the mic.
        shadowOf(app).grantPermissions(RECORD_AUDIO)
        val room = SimpleIMManager.getInst().roomHandler
        val invite = mapOf("to_uid" to SimpleIMManager.getInst().myUid)
        ownerPhone.ask("invite_voice", invite)
        StartProgram.settle()
        tap(shown(R.id.tv_refuse))
        // With channel_status 1, tapping the mic after a refusal must not put the member on the
        // mic, and the speaker list must stay empty.
        tap(shown(R.id.input_mic))
        assertFalse(room.micController.isJoinMic())
        assertEquals(emptyList<String>(), room.speakerInfo)
        ownerPhone.ask("invite_voice", invite)
        StartProgram.settle()
        tap(shown(R.id.tv_accept))
        assertTrue(room.micController.isJoinMic())
        // After accepting, the owner's phone must receive online_speakers holding only the app's
        // uid.
        assertEquals(listOf(SimpleIMManager.getInst().myUid), ownerPhone.got("online_speakers")["speakers"].asJsonArray.map { it.asString })
        // The owner's kickoff must take the member off the mic and empty the speaker list.
        ownerPhone.ask("kickoff_voice", invite)
        StartProgram.settle()
        assertFalse(room.micController.isJoinMic())
        assertEquals(emptyList<String>(), room.speakerInfo)
        ownerPhone.close()
    }

    @Test
    fun theOwnerInvitesAMemberOnTheMicFromItsCardAndTakesItOff() {
        val (_, chat) = room(mapOf("channel_status" to "1"))
        val (uid, mate) = mate()
        // The mate speaks, so that a chat row with its avatar exists to open its card.
        mate.ask("send_message", mapOf("group_id" to SimpleIMManager.getInst().roomHandler.groupInfo.group_id, "message" to "Hi", "message_type" to 0))
        StartProgram.settle()
        tap(views(chat.findViewById(R.id.rv_chat)).first { it.parent is RecyclerView && "Hi" in StartProgram.texts(it) }.findViewById(R.id.iv_item_avatar))
        tap(shown(R.id.group_dialog_tv_mic))
        assertEquals(uid, mate.got("invite_voice")["to_uid"].asString)
        // The mate joins the voice itself; the server must answer succ, and the app's speaker list
        // must then hold only the mate.
        assertEquals("succ", mate.ask("join_voice", mapOf("group_id" to SimpleIMManager.getInst().roomHandler.groupInfo.group_id))["ret"].asString)
        StartProgram.settle()
        val room = SimpleIMManager.getInst().roomHandler
        assertEquals(listOf(uid), room.speakerInfo)
        // Items on the mic bar carry a SimpleMicItemModel tag; the item with the mate's uid opens
        // its card, whose mic button now takes the mate off.
        tap(windows().flatMap { views(it) }.first { (it.tag as? com.lorvelix.bigbang.ui.model.SimpleMicItemModel)?.mUid == uid && it.isShown })
        tap(shown(R.id.group_dialog_tv_mic))
        assertEquals(uid, mate.got("kickoff_voice")["to_uid"].asString)
        assertEquals(emptyList<String>(), room.speakerInfo)
        mate.close()
    }

    @Test
    fun theOwnerInvitesAFriendPickedFromTheMembersTab() {
        val (me, chat) = room()
        val pal = TestAccount.login(mobile(), "pal")
        TestAccount.api("api/user/update", mapOf("nickname" to "Pal"), pal)
        fun uid(login: JsonObject) = login.getAsJsonObject("login_info")["uid"].asString
        // The two follows go both ways, so that the friend can be found in the select-friend list.
        TestAccount.api("api/follow/follow", mapOf("fuid" to uid(pal)), me)
        TestAccount.api("api/follow/follow", mapOf("fuid" to uid(me)), pal)
        tap(chat.findViewById(R.id.iv_group_space))
        val space = next() as GroupSpaceActivity
        // Opens the second tab of the owner's space tabs, whose action button leads to friend
        // selection.
        tap(shownText(space.resources.getStringArray(R.array.tab_group_space_owner)[1]).parent as View)
        tap(space.findViewById(R.id.iv_action))
        val friends = next() as com.lorvelix.bigbang.ui.activity.SelectFriendActivity
        tap(views(friends.window.decorView).first { it.parent is RecyclerView && "Pal" in StartProgram.texts(it) })
        assertEquals("Pal", (shown(R.id.dialog_tv_name) as TextView).text.toString())
        // The friend's phone connects before the confirm, so that it receives the invite.
        val phone = GroupChatJobsTest.Phone(pal)
        tap(shown(R.id.common_dialog_right))
        val invitation = phone.got("send_message")
        // The invite arrives as a send_message of type 101 whose message parses into a
        // JoinFromInfoModel carrying the room's id.
        assertEquals(101, invitation["message_type"].asInt)
        assertEquals(group(me)["group_id"].asString, com.lorvelix.bigbang.im.model.body.JoinFromInfoModel.fromString(invitation["message"].asString)!!.id)
        phone.close()
    }

    /** A manage row's screen: its text typed, then its complete button. */
    private fun edit(row: Int, text: String) {
        // Taps a manage row, types into the screen it opens and confirms with its complete text.
        tap(shown(row))
        val screen = next()!!
        screen.findViewById<EditText>(R.id.ed_input).setText(text)
        tap(shownText(screen.getString(R.string.txt_complete)))
    }

    @Test
    fun theOwnerSetsTheDescriptionTagsAndRecommendedRoomOnTheManagePage() {
        // Names the second room Nook plus a mobile, so that it is unique and can be found by its
        // text.
        val other = "Nook" + mobile()
        val (me, chat) = room(other = other)
        toolkit(chat, R.id.widget_group_setting)
        next() as GroupSpaceActivity
        edit(R.id.manage_layout_desc, "A quiet den")
        edit(R.id.manage_layout_tags, "Cats")
        tap(shown(R.id.manage_layout_recommend))
        // Picks the other room by tapping the parent of its name in the recommend list.
        tap(shownText(other).parent as View)
        assertEquals("A quiet den", (shown(R.id.manage_tv_desc) as TextView).text.toString())
        assertEquals(other, (shown(R.id.manage_tv_recommend) as TextView).text.toString())
        assertEquals("Cats", (shown(R.id.manage_tv_tags) as TextView).text.toString())
        // Passing recommend 1 makes the server include recommend_group_info next to group_info.
        val group = TestAccount.api("api/group/info", mapOf("group_id" to SimpleIMManager.getInst().roomHandler.groupInfo.group_id, "recommend" to "1"), me)
        assertEquals("A quiet den", group.getAsJsonObject("group_info")["intro"].asString)
        assertEquals("Cats", group.getAsJsonObject("group_info")["tags"].asString)
        assertEquals(other, group.getAsJsonObject("recommend_group_info")["name"].asString)
    }

    @Test
    fun theOwnerOfALocationRoomSetsItsJoinDistanceAndAvatar() {
        // A type 2 room at a location, with a join distance of 800, which the manage row shows as
        // 800m.
        val (me, chat) = room(kind = mapOf("group_type" to "2", "group_lat" to "31.2", "group_lng" to "121.5", "join_distance" to "800"))
        toolkit(chat, R.id.widget_group_setting)
        next() as GroupSpaceActivity
        assertEquals("800m", (shown(R.id.manage_tv_join_option) as TextView).text.toString())
        tap(shown(R.id.manage_layout_join_option))
        val limits = next()!!
        val options = limits.findViewById<android.widget.ListView>(R.id.lv_limitation)
        // Picks the third option of the limit list; the row then shows 8km and the server stores
        // 8000.
        options.performItemClick(options.getChildAt(2), 2, 2)
        tap(limits.findViewById(R.id.tv_complete))
        assertEquals("8km", (shown(R.id.manage_tv_join_option) as TextView).text.toString())
        // A 64 by 64 PNG in the cache dir is served through the Gallery provider as the one
        // picture in the album.
        AlbumJobsTest.Gallery.picture = java.io.File(app.cacheDir, "den.png").apply {
            outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        Robolectric.setupContentProvider(AlbumJobsTest.Gallery::class.java, MediaStore.AUTHORITY)
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        tap(shown(R.id.manage_layout_avatar))
        // Takes the first picture in the album, then confirms it in the capture screen to upload
        // it as the avatar.
        tap((next() as AlbumActivity).findViewById<RecyclerView>(R.id.album_recycler_view).getChildAt(0))
        tap((next() as CaptureImageActivity).findViewById(R.id.right))
        assertEquals(8000, group(me)["join_distance"].asInt)
        // The server's avatar must now be an https URL.
        assertTrue(group(me)["avatar"].asString.startsWith("https://"))
    }

    @Test
    fun aManagersToolkitAndManagePageLeaveOutPrivateModeAndDismiss() {
        // A manager's toolkit must not show private mode, and the manage page, though it opens,
        // must hide dismiss.
        val (_, chat) = room(role = 2)
        tap(chat.findViewById(R.id.layout_toolkit))
        assertTrue(windows().flatMap { views(it) }.none { it.id == R.id.widget_private_control && it.isShown })
        tap(shown(R.id.widget_group_setting))
        val space = next() as GroupSpaceActivity
        assertTrue(shown(R.id.manage_layout_name).isShown)
        assertFalse(space.findViewById<View>(R.id.manage_tv_dismiss).isShown)
    }

    /** The mic button's picture: its state on the input bar. */
    private fun micIcon() = shadowOf(shown(R.id.input_mic).background).createdFromResId

    @Test
    fun theOwnerGetsOnTheOpenMicMutesAndUnmutes() {
        // With channel_status 0 the mic is free: the voice engine is joined on entry, but the
        // owner is not on the mic until tapping.
        room(mapOf("channel_status" to "0"))
        shadowOf(app).grantPermissions(RECORD_AUDIO)
        val room = SimpleIMManager.getInst().roomHandler
        assertTrue(api.isJoined())
        assertFalse(room.micController.isJoinMic())
        tap(shown(R.id.input_mic))
        assertTrue(room.micController.isJoinMic())
        assertEquals(listOf(SimpleIMManager.getInst().myUid), room.speakerInfo)
        // Further taps only mute and unmute, which is seen in the mic icon switching between off
        // and open.
        tap(shown(R.id.input_mic))
        assertEquals(R.mipmap.ic_chat_input_mic_off, micIcon())
        tap(shown(R.id.input_mic))
        assertEquals(R.mipmap.ic_chat_input_mic_open, micIcon())
        // off the mic from my own card on the mic bar
        val myUid = SimpleIMManager.getInst().myUid
        // Taps the app's own item on the mic bar, whose card's mic button takes the owner off the
        // mic.
        tap(windows().flatMap { views(it) }.first { (it.tag as? com.lorvelix.bigbang.ui.model.SimpleMicItemModel)?.mUid == myUid && it.isShown })
        tap(shown(R.id.group_dialog_tv_mic))
        assertFalse(room.micController.isJoinMic())
        assertEquals(emptyList<String>(), room.speakerInfo)
    }
}

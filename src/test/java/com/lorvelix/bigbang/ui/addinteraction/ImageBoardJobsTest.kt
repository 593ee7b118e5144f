/*
 * Tests the room's image board end to end on a logged-out device. myRoom logs in a new number,
 * creates or joins a group through the test API, caches that login and walks from the home
 * screen's rooms tab into the group chat. board switches the room to picture mode and opens the
 * board sheet. addPicture writes a PNG, serves it through the shared gallery provider and sends it
 * from the album screen. pages and liveMode read the result from the view pager and the server,
 * while Phone instances join over the IM socket to push or receive the room's actions. myRoom must
 * run first, because it sets gid and me, which liveMode and phone read.
 */
package com.lorvelix.bigbang.ui.addinteraction

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.StartProgram
import com.lorvelix.bigbang.StartProgram.Companion.launch
import com.lorvelix.bigbang.StartProgram.Companion.next
import com.lorvelix.bigbang.StartProgram.Companion.settle
import com.lorvelix.bigbang.StartProgram.Companion.tap
import com.lorvelix.bigbang.StartProgram.Companion.texts
import com.lorvelix.bigbang.TestAccount
import com.lorvelix.bigbang.common.imageselector.AlbumActivity
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.ui.activity.HomeActivity
import com.lorvelix.bigbang.ui.activity.group.GroupChatActivity
import com.lorvelix.bigbang.ui.activity.group.GroupCoverActivity
import com.lorvelix.bigbang.ui.activity.whiteboard.AlbumJobsTest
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
import android.graphics.Bitmap
import java.io.File
import com.lorvelix.bigbang.ui.adapter.InteractPagerAdapter
import com.lorvelix.bigbang.third.image.view.SubsamplingScaleImageView
import com.lorvelix.utils.DigestUtils
import com.facebook.react.bridge.ReactApplicationContext
import com.lorvelix.bigbang.third.rn.BigBangRCTManager
import com.lorvelix.bigbang.third.rn.MyReactView
import java.util.concurrent.TimeUnit
import org.robolectric.shadows.ShadowLog
import com.lorvelix.bigbang.ui.activity.group.GroupChatJobsTest

/** The room's image board from the main screen: the owner's picture reaches the room's game view. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class ImageBoardJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * 137 followed by eight random digits, such as 13712345678, so each test instance gets an
     * account of its own.
     */
    private val mobile = "137" + (10000000..99999999).random()
    /**
     * Set by myRoom from group_info.group_id; liveMode and phone need it.
     */
    private lateinit var gid: String
    /**
     * The cached login of this test's account as JSON, used to call the API as that account (the
     * member when myRoom is given an owner).
     */
    private lateinit var me: JsonObject

    /**
     * Each test starts with no cached login, the IM service bound and storage read and write
     * already granted.
     */
    @Before
    fun device() {
        TestAccount.loggedOut()
        TestAccount.imBound()
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
    }

    /**
     * Drops the IM binding and the login cache so neither carries over to the next test.
     */
    @After
    fun reset() {
        TestAccount.dropIM()
        TestAccount.loggedOut()
    }

    /**
     * Flattens a view tree depth-first, root before children; a group with two leaf children gives
     * [group, child0, child1], and a plain View gives only itself.
     */
    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /** A view of the open board sheet. */
    private fun onBoard(chat: GroupChatActivity, id: Int): View =
        (chat.supportFragmentManager.findFragmentByTag(ImageBoardFragment::class.java.simpleName) as ImageBoardFragment).requireView().findViewById(id)

    /** My own group (or, with its owner's login, one I joined), entered from the rooms tab's mine list. */
    private fun myRoom(owner: JsonObject? = null): GroupChatActivity {
        // The name carries the phone number, so the rooms list row can be picked out by text.
        val name = "Board$mobile"
        val mine = TestAccount.login(mobile, "test-$mobile")
        TestAccount.api("api/user/update", mapOf("nickname" to "Ann"), mine)
        // With an owner, the owner creates the group and this account joins it two lines down;
        // without one, this account creates it.
        gid = TestAccount.api("api/group/add", mapOf("act" to "create", "name" to name, "group_type" to "1"), owner ?: mine)
            .getAsJsonObject("group_info")["group_id"].asString
        if (owner != null) TestAccount.api("api/group/join", mapOf("group_id" to gid), mine)
        // The login that cacheLoggedIn returns is turned by Gson into the JSON tree that
        // TestAccount.api takes.
        me = Gson().toJsonTree(TestAccount.cacheLoggedIn(mobile, "Ann")).asJsonObject
        SimpleIMManager.getInst()
        // The home screen launches only after the account is cached and the IM manager exists.
        val home = launch() as HomeActivity
        // Finds the rooms tab by the first title of tab_room_indicator_array and taps the title's
        // parent, the tab cell.
        tap(views(home.window.decorView).first { it is android.widget.TextView && it.text.toString() ==
            home.resources.getStringArray(R.array.tab_room_indicator_array)[0] }.parent as View)
        // Only shown views directly under a RecyclerView count, so the row whose texts include the
        // group name is tapped.
        tap(views(home.window.decorView).first { it.parent is RecyclerView && it.isShown && name in texts(it) })
        // next() returns started activities in order: the cover screen comes first, then the chat.
        next() as GroupCoverActivity
        return next() as GroupChatActivity
    }

    /** The room in picture mode (the owner toolkit's switch sends set_live_mode 1), then the input bar's board button. */
    private fun board(chat: GroupChatActivity) {
        SimpleIMManager.getInst().setLiveModel(1, null)
        // Lets the mode change take effect before the board button is tapped.
        settle()
        tap(chat.findViewById(R.id.btn_blank))
    }

    /** The gallery's picture added from the board's picker and uploaded. */
    private fun addPicture(chat: GroupChatActivity, width: Int = 64) {
        // The bitmap is width × 64 px, so the default gives a square and 48 a 3:4 portrait; it is
        // written as a PNG at quality 100 and handed to the gallery provider.
        AlbumJobsTest.Gallery.picture = File(app.cacheDir, "sea.png").apply {
            outputStream().use { Bitmap.createBitmap(width, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // Registered under MediaStore's authority, so the album screen's media query reaches this
        // provider.
        Robolectric.setupContentProvider(AlbumJobsTest.Gallery::class.java, MediaStore.AUTHORITY)
        tap(onBoard(chat, R.id.tv_create_img))
        val gallery = next() as AlbumActivity
        // Picks the first album cell, then sends it; settle lets the upload and the board's update
        // finish.
        tap(gallery.findViewById<RecyclerView>(R.id.album_recycler_view).getChildAt(0))
        tap(gallery.findViewById(R.id.album_fl_send))
        settle()
    }

    /**
     * Null while the pager has no adapter, so an assertEquals against it fails rather than
     * throwing.
     */
    private fun pages(chat: GroupChatActivity) = chat.findViewById<ViewPager2>(R.id.view_pager).adapter?.itemCount

    @Test
    fun theOwnersPictureIsCommittedToTheRoomsGameView() {
        val chat = myRoom()
        board(chat)
        // a portrait picture (3:4): its page draws it in the picture view, which loads as it is drawn
        addPicture(chat, width = 48)
        tap(onBoard(chat, R.id.tv_pack_up))
        // One added picture gives one page, and committing the board sets the server's mode to 1.
        assertEquals(1, pages(chat))
        assertEquals(1, liveMode())
        // single throws unless exactly one picture view with this id is in the chat's tree.
        val picture = views(chat.window.decorView).filterIsInstance<SubsamplingScaleImageView>().single { it.id == R.id.iv_image_interact_new }
        StartProgram.draw(chat) { picture.isReady }
        assertTrue(picture.isReady)
        // Once the picture is ready, the loading cover is no longer shown.
        assertFalse(chat.findViewById<View>(R.id.interact_loading).isShown)
    }

    /** The room's mode on the server (api/group/info's live part). */
    private fun liveMode() = TestAccount.api("api/group/info", mapOf("group_id" to gid), me).getAsJsonObject("info")["live_mode"].asInt

    @Test
    fun aBoardCommittedAfterTheRoomLeftPictureModeTurnsItBackOnAndIsSentAgain() {
        val chat = myRoom()
        board(chat)
        // the room leaves picture mode while the board is open (the IM then answers set_photo_list with 405)
        SimpleIMManager.getInst().setLiveModel(0, null)
        settle()
        // The server confirms mode 0 before any picture is added.
        assertEquals(0, liveMode())
        addPicture(chat)
        tap(onBoard(chat, R.id.tv_pack_up))
        // The commit turned picture mode back on and the board was sent again, so its one page is
        // shown.
        assertEquals(1, liveMode())
        assertEquals(1, pages(chat))
    }

    /** Another phone in the room: its login, in the room on the IM socket. */
    private fun phone(login: JsonObject, join: Boolean = true) = GroupChatJobsTest.Phone(login).also {
        if (join) TestAccount.api("api/group/join", mapOf("group_id" to gid), login)
        it.ask("join_group", mapOf("group_id" to gid, "is_reconnect" to 0))
    }

    /**
     * A second account: 139 plus eight random digits, with nickname Bo followed by that number.
     */
    private fun login(): JsonObject = ("139" + (10000000..99999999).random()).let { m ->
        TestAccount.login(m, "phone-$m").also { TestAccount.api("api/user/update", mapOf("nickname" to "Bo$m"), it) } }

    /** The next push of this action that the phone gets. */
    private fun GroupChatJobsTest.Phone.pushed(action: String): JsonObject =
        generateSequence { frames.poll(5, TimeUnit.SECONDS) }.first { it["action"].asString == action }.getAsJsonObject("body")

    @Test
    fun theOwnersSwipeTurnsTheMembersPageAndTellsTheGameScreen() {
        val chat = myRoom()
        val member = phone(login())
        board(chat)
        addPicture(chat)
        // Two pictures give two pages.
        addPicture(chat)
        tap(onBoard(chat, R.id.tv_pack_up))
        assertEquals(2, pages(chat))
        // Logs and earlier frames are cleared, so only what the swipe causes is checked.
        ShadowLog.clear()
        member.frames.clear()
        // A fake drag leftward by 80% of the pager's width moves it from page 0 to page 1.
        chat.findViewById<ViewPager2>(R.id.view_pager).run { beginFakeDrag(); fakeDragBy(-width * 0.8f); endFakeDrag() }
        settle()
        // The member's phone receives set_photo_idx with index 1.
        assertEquals(1, member.pushed("set_photo_idx")["photo_idx"].asInt)
        // the page's game info reached the React Native game screen
        assertTrue(ShadowLog.getLogsForTag("ReactApplicationContext").any { "BigBangEvent" in it.msg && "\"game_info\"" in it.msg })
        // the game screen folds (its module's call from JS): the game view stops letting touches through
        BigBangRCTManager(ReactApplicationContext(app)).gameFoldStatue(1)
        settle()
        // The chat holds exactly one React view, and after the fold it no longer passes touches.
        assertFalse(views(chat.window.decorView).filterIsInstance<MyReactView>().single().isCanPass)
        member.close()
    }

    @Test
    fun aMemberFollowsTheOwnersPageAndCannotTurnOrEditTheBoard() {
        val owner = login()
        // owner is a separate login; this test's account joins the owner's group.
        val chat = myRoom(owner)
        val phone = phone(owner, join = false)
        // The owner's phone turns on picture mode, then sends a list of the same photo twice.
        phone.ask("set_live_mode", mapOf("live_mode" to 1))
        val photo = mapOf("res_type" to 1, "res_content" to "https://bigbang.oss.example/a.png", "res_ratio" to 1.0)
        phone.ask("set_photo_list", mapOf("game_id" to "7", "photo_list" to listOf(photo, photo)))
        settle()
        assertEquals(2, pages(chat))
        phone.ask("set_photo_idx", mapOf("photo_idx" to 1))
        settle()
        // The member's pager follows set_photo_idx to page 1.
        assertEquals(1, chat.findViewById<ViewPager2>(R.id.view_pager).currentItem)
        // The member can't swipe, and neither the control nor the board button is shown.
        assertFalse(chat.findViewById<ViewPager2>(R.id.view_pager).isUserInputEnabled)
        assertFalse(chat.findViewById<View>(R.id.btn_control).isShown || chat.findViewById<View>(R.id.btn_blank).isShown)
        phone.close()
    }

    @Test
    fun aMembersVideoPageTakesTheOwnersPlayPosition() {
        val owner = login()
        val chat = myRoom(owner)
        val phone = phone(owner, join = false)
        val url = "https://bigbang.oss.example/clip.mp4"
        phone.ask("set_live_mode", mapOf("live_mode" to 1))
        // the owner's player, paused 3 s in (its position in seconds), then the video on the board
        phone.ask("set_video", mapOf("res_content" to DigestUtils.md5String(url), "res_duration" to 60, "is_play" to 0, "res_pos" to 3))
        phone.ask("set_photo_list", mapOf("game_id" to "8", "photo_list" to listOf(mapOf("res_type" to 2, "res_content" to url, "res_ratio" to 1.0))))
        settle()
        // The player's track is in milliseconds: 3 s × 1000 = 3000.
        assertEquals(3000L, (chat.findViewById<ViewPager2>(R.id.view_pager).adapter as InteractPagerAdapter).exoPlayHelper.getTrack())
        phone.close()
    }

    @Test
    fun anAlbumOfTheOwnersIsImportedToTheBoardFromItsPage() {
        val chat = myRoom()
        for (name in listOf("Cats", "Dogs")) {
            // Each album holds two photos, so importing one album gives the board two pages.
            val detail = """{"album_type":"31","photo_list":[{"res_type":1,"res_content":"https://oss.example/bigbang/$name.png","res_ratio":1.0},
                {"res_type":1,"res_content":"https://oss.example/bigbang/${name}2.png","res_ratio":1.0}]}"""
            TestAccount.api("api/album/add", mapOf("name" to name, "thumbnail" to "https://oss.example/bigbang/$name.png", "detail" to detail), me)
        }
        board(chat)
        tap(onBoard(chat, R.id.tv_add_my))
        // The album list is shown in a dialog fragment tagged CommonFragmentDialog.
        val dialog = (chat.supportFragmentManager.findFragmentByTag("CommonFragmentDialog") as androidx.fragment.app.DialogFragment).requireView()
        // the list pulled down: its first load, asked before the dialog shows, comes back before the
        // list is attached and is dropped (the first commit's order of calls)
        views(dialog).filterIsInstance<com.scwang.smart.refresh.layout.SmartRefreshLayout>().first().autoRefresh()
        settle()
        // On failure, the message lists the dialog's texts.
        assertTrue(texts(dialog).toString(), texts(dialog).containsAll(listOf("Cats", "Dogs")))
        // Taps the album row that holds Cats, which opens its detail screen.
        tap(views(dialog).first { it.id == R.id.album_dialog_rl && "Cats" in texts(it) })
        val detail = next() as com.lorvelix.bigbang.ui.activity.whiteboard.AlbumDetailActivity
        val import = detail.findViewById<View>(R.id.album_sl_import)
        assertTrue(import.isShown)
        tap(import)
        // Importing closes the detail screen, and the board then holds Cats' two pictures.
        assertTrue(detail.isFinishing)
        assertEquals(2, pages(chat))
    }
}

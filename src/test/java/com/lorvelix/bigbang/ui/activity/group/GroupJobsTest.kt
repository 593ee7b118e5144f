/*
 * Drives the group flows end to end under Robolectric, from the launcher through the real screens.
 * Each test first seeds accounts and groups over HTTP with TestAccount, in groupElsewhere or
 * ownGroups. Then loggedInHere caches a login, launch opens HomeActivity, and tap with next walks
 * from screen to screen. Results are checked on views, toasts, dialogs and the IM manager's room
 * state. Several pieces of process-wide state are shared: the login cache, the IM binding, the
 * location property and the LocationService singleton. device and phoneAt set them up and reset
 * clears them, so server data must be seeded before the login and the launch.
 */
package com.lorvelix.bigbang.ui.activity.group

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.READ_PHONE_STATE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.StartProgram.Companion.toast
import com.lorvelix.bigbang.StartProgram
import com.lorvelix.bigbang.StartProgram.Companion.launch
import com.lorvelix.bigbang.StartProgram.Companion.next
import com.lorvelix.bigbang.StartProgram.Companion.tap
import com.lorvelix.bigbang.TestAccount
import com.lorvelix.bigbang.common.location.LocationService
import com.lorvelix.bigbang.ui.activity.RequestJoinGroupListActivity
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.ui.activity.HomeActivity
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
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** The group jobs from the launcher through the real screens to the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class GroupJobsTest {
    /**
     * The Robolectric application; its shadow grants the runtime permissions the screens check.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * A random 11-digit number: 137 followed by eight digits from 10000000..99999999, e.g.
     * 13712345678. Every call makes a new account, so runs rarely collide on the server.
     */
    private fun mobile() = "137" + (10000000..99999999).random()

    /**
     * Each test starts logged out with TestAccount.imBound done. Logging in waits until
     * loggedInHere, after the server data is seeded.
     */
    @Before
    fun device() {
        TestAccount.loggedOut()
        TestAccount.imBound()
    }

    /**
     * Undoes device and phoneAt, so the next test sees no login, no IM binding and no earlier
     * location.
     */
    @After
    fun reset() {
        TestAccount.dropIM()
        TestAccount.loggedOut()
        // the location fix and the location service (a process singleton) of the phone
        System.clearProperty("baidu.location.fix")
        // Reflection puts null into the private static field locationService, so a later
        // LocationService.getInstance starts without the old fix. getDeclaredField throws
        // NoSuchFieldException if the field name ever differs.
        LocationService::class.java.getDeclaredField("locationService").apply { isAccessible = true }.set(null, null)
    }

    /** A phone in this place that knows where it is (the location service's last fix). */
    private fun phoneAt(fix: String) {
        // The fix is latitude, longitude, then two place names, as the tests pass it, e.g.
        // "39.9042,116.4074,…". It is set before the request is made.
        System.setProperty("baidu.location.fix", fix)
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION, READ_PHONE_STATE)
        // The request is made only after the location and phone-state permissions are granted.
        // StartProgram.settle then lets its queued work run before the caller launches any screen.
        LocationService.getInstance().requestLocation(false)
        StartProgram.settle()
    }

    /** The phone's gallery (MediaStore) holds one photo. */
    class Gallery : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
            val photo = File(context!!.cacheDir, "photo.png")
            // The file is rewritten on every query, so each cursor points at a complete, non-empty
            // image.
            photo.outputStream().use { Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            // Values are matched to the caller's projection by position, so the projection must
            // name seven columns in this order. MatrixCursor.addRow throws
            // IllegalArgumentException if the counts differ.
            return MatrixCursor(projection).apply { addRow(arrayOf(photo.path, "photo.png", 200, 200, 1L, "image/png", 1L)) }
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    /** A finger on the tab of the screen's tab bar that shows the array's title at index. */
    private fun tapTab(screen: android.app.Activity, titles: Int, index: Int) = tap(views(screen.window.decorView)
        .first { it is android.widget.TextView && it.text.toString() == screen.resources.getStringArray(titles)[index] }.parent as View)

    /** The rooms tab's create button, from the main screen. */
    private fun createGroupScreen(home: HomeActivity): CreateGroupActivity {
        // The rooms tab is the fragment tagged home_tab_0, and its iv_right is the create button.
        // The !! fails if no fragment has that tag, and requireView throws if the fragment has no
        // view yet.
        tap(home.supportFragmentManager.findFragmentByTag("home_tab_0")!!.requireView().findViewById(R.id.iv_right))
        return next() as CreateGroupActivity
    }

    /** A phone logged in here, its IM socket bound as the Application binds it for a cached account. */
    private fun loggedInHere(nickname: String, m: String = mobile()) {
        // Order matters: the account is cached first, then SimpleIMManager.getInst is called, so
        // the manager is reached with this account already cached.
        TestAccount.cacheLoggedIn(m, nickname)
        SimpleIMManager.getInst()
    }

    /** The number's own groups, made on this phone before (the login is made again after). */
    private fun ownGroups(m: String, vararg names: String, settings: Map<String, String> = emptyMap()): List<String> {
        // Logs in with the test- plus number password form that the later logins of this number
        // repeat, then names the account Me plus the number.
        val me = TestAccount.login(m, "test-$m")
        TestAccount.api("api/user/update", mapOf("nickname" to "Me$m"), me)
        return names.map {
            // Each name becomes a type-1 group, and its id is read from group_info.group_id. E.g.
            // names One…, Two… and Three… yield three ids in that order.
            val gid = TestAccount.api("api/group/add", mapOf("act" to "create", "name" to it, "group_type" to "1"), me)
                .getAsJsonObject("group_info")["group_id"].asString
            // The same settings go to every created group in a second call, made only when the map
            // is not empty.
            if (settings.isNotEmpty()) TestAccount.api("api/group/change", mapOf("group_id" to gid) + settings, me)
            gid
        }
    }

    /** A group made on another phone by its owner; returns the owner's login and the group's info. */
    private fun groupElsewhere(vararg settings: Pair<String, String>, type: Map<String, String> = mapOf("group_type" to "1")): Pair<JsonObject, JsonObject> {
        // The owner is a different random number from the phone's, and the group is named Room
        // plus that number, which coverFromDiscoverList looks up in the list.
        val m = mobile()
        val owner = TestAccount.login(m, "owner-$m")
        TestAccount.api("api/user/update", mapOf("nickname" to "Owner$m"), owner)
        // type is added last to the create fields, so a caller's map replaces group_type 1. E.g.
        // the far-away test passes type 2 with coordinates, a join distance and a city.
        val group = TestAccount.api("api/group/add", mapOf("act" to "create", "name" to "Room$m") + type, owner)
            .getAsJsonObject("group_info")
        if (settings.isNotEmpty()) TestAccount.api("api/group/change", mapOf("group_id" to group["group_id"].asString) + settings, owner)
        return owner to group
    }

    /** The row of a shown list that holds the text, scrolled to as a finger would. */
    private fun row(root: View, text: String): View {
        // A match is a direct child of a RecyclerView that is shown and whose texts contain the
        // wanted text.
        fun shown() = views(root).firstOrNull { it.parent is RecyclerView && it.isShown && text in StartProgram.texts(it) }
        shown()?.let { return it }
        // If no row is on screen, every shown list is scrolled one position at a time. The main
        // looper idles 50 ms so the list lays out the new rows, and the check runs again. A list
        // of n items takes at most n scrolls.
        for (list in views(root).filterIsInstance<RecyclerView>().filter { it.isShown }) {
            for (i in 0 until (list.adapter?.itemCount ?: 0)) {
                list.scrollToPosition(i)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                shown()?.let { return it }
            }
        }
        // Reached only when no shown list holds the text at any position.
        throw AssertionError("no row shows $text")
    }

    /**
     * Depth-first with the parent before its children, each child's subtree in index order. This
     * is why first-match searches pick outer views first.
     */
    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /** From the main screen's rooms tab (discover list) to the group's cover. */
    private fun coverFromDiscoverList(group: JsonObject): GroupCoverActivity {
        // The discover list is searched on the screen launch opens, by the group's name.
        val home = launch() as HomeActivity
        tap(row(home.window.decorView, group["name"].asString))
        return next() as GroupCoverActivity
    }

    @Test
    fun aGroupFromTheDiscoverListIsEnteredOverTheImSocket() {
        // Made by another number as a public type-1 group with no extra settings.
        val (_, group) = groupElsewhere()
        loggedInHere("Eve")
        val cover = coverFromDiscoverList(group)
        // The cover opens the chat by itself, so the next screen is taken without a tap. The cover
        // finishing shows it handed over.
        val chat = next()
        assertTrue(chat is GroupChatActivity)
        assertTrue(cover.isFinishing)
        // The IM room handler holding this group's id shows the room was entered through
        // SimpleIMManager, not only by opening screens.
        assertEquals(group["group_id"].asString, SimpleIMManager.getInst().roomHandler.groupInfo.group_id)
    }

    @Test
    fun aPrivateGroupIsAskedToJoinAndShowsApplied() {
        // With is_public and join_stat both 0, the cover's button sends a join request. The cover
        // then shows the applied text, and no screen starts.
        val (_, group) = groupElsewhere("is_public" to "0", "join_stat" to "0")
        loggedInHere("Fay")
        val cover = coverFromDiscoverList(group)
        tap(cover.findViewById(R.id.style_common_shadow))
        assertTrue(StartProgram.texts(cover.window.decorView).contains("已申请"))
        assertEquals(null, next())
    }

    /** On the naming screen: an avatar from the gallery through the cropper, the name (after a [refused] one), then the new room. */
    private fun nameNewGroup(naming: SetGroupNameActivity, name: String, refused: String? = null) {
        // The avatar path goes from the naming screen to the album, whose first cell is the
        // registered Gallery photo, then to the cropper, whose right button confirms the crop.
        tap(naming.findViewById(R.id.layout_group_avatar))
        val album = next() as com.lorvelix.bigbang.common.imageselector.AlbumActivity
        tap(album.findViewById<RecyclerView>(R.id.album_recycler_view).getChildAt(0))
        val crop = next() as com.lorvelix.bigbang.common.imageselector.CaptureImageActivity
        tap(crop.findViewById(R.id.right))
        // a name typed and then cleared leaves nothing to create
        naming.findViewById<EditText>(R.id.et_group_name_input).apply { setText(name); setText("") }
        assertFalse(naming.findViewById<View>(R.id.layout_next_step).isEnabled)
        // With a refused name, the next step must show the refusal toast and start nothing. Only
        // then is the real name typed.
        refused?.let {
            naming.findViewById<EditText>(R.id.et_group_name_input).setText(it)
            tap(naming.findViewById(R.id.layout_next_step))
            assertEquals("this text can't be used", toast())
            assertEquals(null, next())
        }
        naming.findViewById<EditText>(R.id.et_group_name_input).setText(name)
        tap(naming.findViewById(R.id.layout_next_step))
        // The remind screen's create button makes the group. The cover and then the chat follow by
        // themselves, so both are taken in order.
        val remind = next() as GroupCreateRemindActivity
        tap(remind.findViewById(R.id.tv_create_group))
        next() as GroupCoverActivity
        assertTrue(next() is GroupChatActivity)
    }

    @Test
    fun aNewGroupGetsItsCroppedAvatarAndNameAndOpensAsTheNewRoom() {
        // Storage permissions let the album read the gallery, which is registered under the media
        // authority so it shows its one photo.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE)
        Robolectric.setupContentProvider(Gallery::class.java, "media")
        loggedInHere("Gil")
        val create = createGroupScreen(launch() as HomeActivity)
        tap(create.findViewById(R.id.tv_create_common))
        // The random suffix from 1000..9999, e.g. Cafe4821, keeps group names apart across runs.
        val name = "Cafe" + (1000..9999).random()
        nameNewGroup(next() as SetGroupNameActivity, name, refused = "shit happens")
        val room = SimpleIMManager.getInst().roomHandler.groupInfo
        assertEquals(name, room.name)
        // The avatar must start with http, so it is an uploaded address and not a local path. The
        // avatar is the assertion message, so a failure prints it.
        assertTrue(room.avatar, room.avatar!!.startsWith("http"))
    }

    @Test
    fun aLocationGroupIsMadeAtAChosenPlaceWithAChosenJoinDistance() {
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        Robolectric.setupContentProvider(Gallery::class.java, "media")
        // The phone is placed in Shanghai so the place search lists results near it.
        phoneAt("31.2304,121.4737,上海市,上海市")
        loggedInHere("Lea")
        val create = createGroupScreen(launch() as HomeActivity)
        tap(create.findViewById(R.id.layout_create_with_location))
        val geo = next() as GroupGeoSettingActivity
        // the place: the last one the search found near the phone
        tap(geo.findViewById(R.id.layout_address))
        val places = next() as SearchGroupLocationActivity
        val list = places.findViewById<android.widget.ListView>(R.id.lv_address_list)
        // The last index, e.g. 4 for five results. The PoiInfo there is kept to compare its name
        // afterwards.
        val last = list.adapter.count - 1
        val place = list.adapter.getItem(last) as com.baidu.mapapi.search.core.PoiInfo
        list.performItemClick(list.getChildAt(last), last, last.toLong())
        // Robolectric delivers no result from one activity to another by itself. The geo screen's
        // pending request intent and the places screen's result intent are therefore handed to
        // receiveResult by hand.
        shadowOf(geo).receiveResult(shadowOf(geo).nextStartedActivityForResult.intent, android.app.Activity.RESULT_OK, shadowOf(places).resultIntent)
        // the join distance: the config's last option
        tap(geo.findViewById(R.id.layout_limitation))
        val limits = next() as GroupLimitsSettingActivity
        val options = limits.findViewById<android.widget.ListView>(R.id.lv_limitation)
        val end = options.adapter.count - 1
        val option = options.adapter.getItem(end) as com.lorvelix.bigbang.common.config.model.RoomConfigModel.RoomOptionModel
        options.performItemClick(options.getChildAt(end), end, end.toLong())
        tap(limits.findViewById(R.id.tv_complete))
        // Same hand-over for the limits screen's result, after tv_complete sets it.
        shadowOf(geo).receiveResult(shadowOf(geo).nextStartedActivityForResult.intent, android.app.Activity.RESULT_OK, shadowOf(limits).resultIntent)
        assertEquals(listOf(place.name, option.name), listOf(R.id.tv_address_name, R.id.tv_limitation).map { geo.findViewById<android.widget.TextView>(it).text.toString() })
        tap(geo.findViewById(R.id.tv_next_step))
        nameNewGroup(next() as SetGroupNameActivity, "Spot" + (1000..9999).random())
        val room = SimpleIMManager.getInst().roomHandler.groupInfo
        // Location groups are type 2. The room keeps the chosen place name and the option's value
        // as an Int join distance, e.g. a value of "800" is compared as 800.
        assertEquals(listOf(2, place.name, option.value?.toInt()), listOf(room.group_type, room.poi, room.join_distance))
    }

    @Test
    fun aPhoneOverTheGroupLimitIsRefusedItsNewGroup() {
        val m = mobile()
        // Three groups owned by this number before the login, so the create screen must refuse a
        // fourth.
        ownGroups(m, "One$m", "Two$m", "Three$m")
        loggedInHere("Hal", m)
        val create = createGroupScreen(launch() as HomeActivity)
        // The limit dialog shows as soon as the create screen opens, and its left button closes
        // the create screen.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(StartProgram.texts(dialog.window!!.decorView).any { "at most 3 groups" in it })
        tap(dialog.findViewById(R.id.common_dialog_left))
        assertTrue(create.isFinishing)
    }

    @Test
    fun myGroupsAreListedOnTheMineTab() {
        val m = mobile()
        val (_, group) = groupElsewhere()
        // The number logs in and joins another's group, then owns Den, so the mine tab has one
        // joined and one owned group.
        val joined = TestAccount.login(m, "test-$m")
        TestAccount.api("api/group/join", mapOf("group_id" to group["group_id"].asString), joined)
        ownGroups(m, "Den$m")
        loggedInHere("Ivy", m)
        val home = launch() as HomeActivity
        tapTab(home, R.array.tab_room_indicator_array, 0)
        val mine = views(home.window.decorView).filter { it is RecyclerView && it.isShown }
        val texts = mine.flatMap { StartProgram.texts(it) }
        // the owner's group first, then the joined one
        assertTrue(texts.toString(), texts.indexOf("Den$m") in 0 until texts.indexOf(group["name"].asString))
    }

    @Test
    fun aLocationGroupTooFarAwayShowsWhyOnItsCover() {
        // a location group in Shanghai that lets in those within 800 m; the phone is in Beijing
        val (_, group) = groupElsewhere(type = mapOf("group_type" to "2", "group_lat" to "31.2304", "group_lng" to "121.4737",
            "join_distance" to "800", "city" to "上海市"))
        // The Beijing and Shanghai fixes are over 1000 km apart, far beyond the 800 m join
        // distance.
        phoneAt("39.9042,116.4074,北京市,北京市")
        loggedInHere("Jon")
        val cover = coverFromDiscoverList(group)
        // The cover shows the too-far text and opens no chat.
        assertTrue(StartProgram.texts(cover.window.decorView).contains("你离得太远啦，房主没办法招待你~"))
        assertEquals(null, next())
    }

    @Test
    fun theOwnerAcceptsOneRequestToJoinAndRefusesAnother() {
        val m = mobile()
        // A private group that needs approval; [0] is its only id.
        val gid = ownGroups(m, "Audit$m", settings = mapOf("is_public" to "0", "join_stat" to "0"))[0]
        // Two more numbers, nicknamed Ask1 and Ask2, each send a join request. Their logins are
        // kept to read their roles at the end.
        val asks = (1..2).map { TestAccount.login(mobile(), "ask-$it").also { a ->
            TestAccount.api("api/user/update", mapOf("nickname" to "Ask$it"), a)
            TestAccount.api("api/group/join", mapOf("group_id" to gid), a) } }
        loggedInHere("Kim", m)
        val home = launch() as HomeActivity
        tapTab(home, R.array.tab_room_indicator_array, 0)
        tap(row(home.window.decorView, "Audit$m"))
        next() as GroupCoverActivity
        val chat = next() as GroupChatActivity
        // The owner reaches requests through the group space, where the second tab (index 1) of
        // the owner tab bar holds the apply entry. Only a shown ll_apply is tapped.
        tap(chat.findViewById(R.id.iv_group_space))
        val space = next() as GroupSpaceActivity
        tapTab(space, R.array.tab_group_space_owner, 1)
        tap(views(space.window.decorView).first { it.id == R.id.ll_apply && it.isShown })
        val requests = next() as RequestJoinGroupListActivity
        tap(row(requests.window.decorView, "Ask1").findViewById(R.id.tv_agreement))
        tap(row(requests.window.decorView, "Ask2").findViewById(R.id.tv_refuse))
        // Ask1 must hold role "1". The refused Ask2 gets no member_info, so the ?. chain gives
        // null.
        assertEquals(listOf("1", null), asks.map {
            TestAccount.api("api/group/info", mapOf("group_id" to gid), it).getAsJsonObject("member_info")?.get("role")?.asString })
    }
}


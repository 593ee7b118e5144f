/*
 * Covers the main screen and the profile flows: switching tabs and the reselect event, the new-fan
 * badge, Mine's own info, another user's profile with follow, report and chat, and editing each
 * field of my profile. Each test caches Ann as logged in, sets up other accounts through
 * TestAccount on their own devices, launches to HomeActivity, and navigates with tab, shown and
 * choose. Results are checked on the screens, in the local Realm store, and by asking the server
 * as another account. A lifecycle callback records every activity created during a test, takeDown
 * forces each one to DESTROYED afterwards, and reset clears the login before and after.
 */
package com.lorvelix.bigbang.ui.activity.profile

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.StartProgram.Companion.toast
import com.lorvelix.bigbang.StartProgram.Companion.launch
import com.lorvelix.bigbang.StartProgram.Companion.next
import com.lorvelix.bigbang.StartProgram.Companion.settle
import com.lorvelix.bigbang.StartProgram.Companion.tap
import com.lorvelix.bigbang.StartProgram.Companion.texts
import com.lorvelix.bigbang.TestAccount
import com.lorvelix.bigbang.base.database.RealmHelper
import com.lorvelix.bigbang.common.CommonCache
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.ui.activity.HomeActivity
import com.lorvelix.bigbang.ui.activity.message.SingleChatActivity
import com.lorvelix.bigbang.ui.fragment.DiscoverFragment
import com.lorvelix.bigbang.ui.fragment.GroupContentFragment
import com.lorvelix.bigbang.ui.fragment.MessageFragment
import com.lorvelix.bigbang.ui.fragment.MineFragment
import com.lorvelix.bigbang.ui.model.FollowModel
import com.lorvelix.bigbang.ui.view.CustomTitleView
import com.lorvelix.bigbang.ui.view.ItemView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The main screen's tabs and badges, Mine and profiles, editing my profile, from the start. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class HomeAndProfileJobsTest {
    /** numbers of their own for each test: the server stand-in keeps its accounts between tests */
    private val mobile = "137" + (10000000..99999999).random()
    /**
     * The test application, used here for strings, the clipboard, permissions and the lifecycle
     * callback.
     */
    private val app = RuntimeEnvironment.getApplication()

    /** this test's screens, taken down after it: the event bus outlives a test's app */
    private val opened = mutableListOf<ComponentActivity>()

    /**
     * Runs both before and after each test, so a failed test leaves no cached login behind.
     */
    @Before
    @After
    fun reset() = TestAccount.loggedOut()

    @Before
    fun track() = app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
        // Records every activity created from this point on; the cast requires each one to be a
        // ComponentActivity, whose lifecycle takeDown then sets.
        override fun onActivityCreated(activity: Activity, state: Bundle?) { opened.add(activity as ComponentActivity) }
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    })

    @After
    fun takeDown() = opened.forEach { (it.lifecycle as LifecycleRegistry).currentState = Lifecycle.State.DESTROYED }

    /** Lets the app run until the condition holds (an upload takes a few seconds of real time). */
    private fun until(condition: () -> Boolean) {
        // Settles at most eight times and returns as soon as the condition holds; it never fails
        // by itself, so the test's next assertion is what reports a timeout.
        repeat(8) { if (condition()) return else settle() }
    }

    private fun text(id: Int) = app.getString(id)

    /** Another phone's account with this nickname. */
    private fun someone(prefix: String, nickname: String): JsonObject =
        TestAccount.login(prefix + mobile.drop(3), "$prefix-phone").also { TestAccount.api("api/user/update", mapOf("nickname" to nickname), it) }

    private fun uid(login: JsonObject) = login.getAsJsonObject("login_info").get("uid").asString

    /** The main screen of a cached account "Ann", followed by "Bob" on his phone. */
    private fun homeWithAFan(): Pair<HomeActivity, JsonObject> {
        val me = TestAccount.cacheLoggedIn(mobile, "Ann")
        val bob = someone("136", "Bob")
        // Bob follows Ann on the server before the app starts, so the fan already exists when the
        // app first loads.
        TestAccount.api("api/follow/follow", mapOf("fuid" to me.loginInfo.uid), bob)
        return Pair(launch() as HomeActivity, bob)
    }

    private fun tab(home: HomeActivity, index: Int): View {
        // Index 0 to 3 picks the room, discover, messages or mine tab; the fragment is found by
        // its "home_tab_" tag and must already have a view.
        tap(home.findViewById(listOf(R.id.home_tab_room, R.id.home_tab_discover, R.id.home_tab_msg, R.id.home_tab_mine)[index]))
        return home.supportFragmentManager.findFragmentByTag("home_tab_$index")!!.requireView()
    }

    /** Taps the entry of the dialog in front that shows this text. */
    private fun choose(entry: String) {
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.dialog_common_recycler)
        // Picks the first row of the dialog's list that contains the entry, so a longer text that
        // includes it can also match.
        tap((0 until list.childCount).map { list.getChildAt(it) }.first { entry in texts(it) })
    }

    /** The view showing this text. */
    private fun shown(root: View, text: String): View = when {
        root is TextView && root.text.toString() == text -> root
        // Tries each child in turn, catching a miss, so the first match in depth-first order is
        // returned; visibility is not checked, and when nothing matches, firstNotNullOf throws.
        root is ViewGroup -> (0 until root.childCount).firstNotNullOf { runCatching { shown(root.getChildAt(it), text) }.getOrNull() }
        else -> throw NoSuchElementException(text)
    }

    /** The fan's profile, reached from the fans page of the messages tab. */
    private fun fanProfile(home: HomeActivity): Activity {
        val messages = tab(home, 2)
        // Title 2 of the messages tab opens the fans page, and the tap goes to the title's parent.
        tap(shown(messages.findViewById(R.id.tl_top), app.resources.getStringArray(R.array.tab_array_message)[2]).parent as View)
        // Taps the parent of the first user row, and Bob is the only fan.
        tap(messages.findViewById<View>(R.id.user_item_layout).parent as View)
        return next()!!.also { assertTrue(it is ProfileActivity) }
    }

    /**
     * Returns the uids of the given account's fans, as the server lists them.
     */
    private fun fansOf(login: JsonObject) = TestAccount.api("api/follow/fans", emptyMap(), login)
        .getAsJsonArray("list").map { it.asJsonObject.getAsJsonObject("account_info").get("uid").asString }

    private fun content(screen: Activity, item: Int) = screen.findViewById<ItemView>(item).itemContent()!!.text.toString()

    /** The edit screen a profile row opens, with this text saved; the result is handed back. */
    private fun edit(info: Activity, item: Int, value: String): Activity {
        tap(info.findViewById(item))
        val setting = next()!!
        // The intro row uses the multi-line field and every other row uses the single-line one.
        setting.findViewById<EditText>(if (item == R.id.profile_item_intro) R.id.profile_et_more_content else R.id.profile_et_content).setText(value)
        tap(setting.findViewById<CustomTitleView>(R.id.title_layout).rightText())
        val request = shadowOf(info).nextStartedActivityForResult.intent
        // Hands the result back only when the edit screen set one, with the code it set; the edit
        // screen is returned so callers can read its error message.
        shadowOf(setting).resultIntent?.let { shadowOf(info).receiveResult(request, shadowOf(setting).resultCode, it) }
        return setting
    }

    @Test
    fun homeTabsOpenTheirContentReselectPostsAndANewFanShowsTheBadge() {
        // Seeds the fan-time cache before launch, so the badge is computed against this saved
        // value.
        CommonCache.getInstance().saveLongCache("fan_follow_info_ctime", 1L)
        val (home, _) = homeWithAFan()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.home_msg_badge).visibility)
        val reselected = mutableListOf<Any?>()
        // Records the payload of each reselect event, with the observer bound to home.
        EventDispatcher.getInstance().observer("event_home_tab_reselect", home, object : EventDispatcher.ObserverListener {
            override fun callback(event: String?, obj: Any?) { reselected.add(obj) }
        })
        val kinds = listOf(GroupContentFragment::class.java, DiscoverFragment::class.java, MessageFragment::class.java, MineFragment::class.java)
        // Walks from tab 3 down to 0, and after each tap exactly one "home_tab_" fragment, of the
        // expected kind, is visible.
        for (i in 3 downTo 0) {
            tab(home, i)
            val shown = home.supportFragmentManager.fragments.filter { it.isVisible && it.tag?.startsWith("home_tab_") == true }
            assertEquals(listOf(kinds[i]), shown.map { it.javaClass })
        }
        assertTrue(texts(tab(home, 3)).contains("Ann"))
        // Mine is already selected, so this tap is a reselect; the event carries index 3 and is
        // the only one recorded.
        tab(home, 3)
        assertEquals(listOf<Any?>(3), reselected)
    }

    @Test
    fun mineShowsMeAndOpensProfilesWhereIFollowReportAndChat() {
        val (home, bob) = homeWithAFan()
        val mine = tab(home, 3)
        val uid = CommonCache.getInstance().accountInfo!!.uid
        assertTrue(texts(mine).containsAll(listOf("Ann", uid)))
        tap(mine.findViewById(R.id.layout_id))
        // Tapping the ID row copies the uid to the clipboard.
        assertEquals(uid, (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)
        tap(mine.findViewById(R.id.mine_avatar))
        assertEquals("ID:$uid", next()!!.findViewById<TextView>(R.id.profile_tv_copy).text)
        tap(mine.findViewById(R.id.mine_profile))
        val myProfile = next()!!
        assertEquals("Ann", myProfile.findViewById<TextView>(R.id.profile_tv_nickname).text)
        // My own profile hides the more button that other users' profiles show.
        assertEquals(View.GONE, myProfile.findViewById<View>(R.id.profile_iv_more).visibility)

        val profile = fanProfile(home)
        assertEquals("Bob", profile.findViewById<TextView>(R.id.profile_tv_nickname).text)
        tap(profile.findViewById(R.id.profile_action_right))
        // The right action follows Bob, so the server lists Ann as his fan and the local store
        // keeps a FollowModel carrying his nickname.
        assertEquals(listOf(uid), fansOf(bob))
        val kept = RealmHelper.getInstance().queryByFieldFirst(FollowModel::class.java, "accountId", uid(bob)) as FollowModel
        assertEquals("Bob", kept.account!!.nickname)

        tap(profile.findViewById(R.id.profile_iv_more))
        choose(text(R.string.txt_report))
        choose(app.resources.getStringArray(R.array.report_user_array)[0])
        assertEquals(text(R.string.txt_report_success), toast())

        // The left action starts a single chat with Bob's uid as its sessionId.
        tap(profile.findViewById(R.id.profile_action_left))
        val chat = shadowOf(app).nextStartedActivity
        assertEquals(SingleChatActivity::class.java.name, chat.component!!.className)
        assertEquals(uid(bob), chat.getStringExtra("sessionId"))
    }

    @Test
    fun anUnfollowFromTheProfileMenuUndoesTheFollow() {
        val (home, bob) = homeWithAFan()
        val profile = fanProfile(home)
        tap(profile.findViewById(R.id.profile_action_right))
        tap(profile.findViewById(R.id.profile_iv_more))
        // The first choice picks the menu entry and the second confirms it in the dialog that
        // follows; both show the same text.
        choose(text(R.string.txt_cancel_follow))
        choose(text(R.string.txt_cancel_follow))
        assertEquals(text(R.string.txt_toast_cancel_follow), toast())
        assertEquals(emptyList<String>(), fansOf(bob))
        // Undoing the follow removes the fan on the server and the FollowModel locally.
        assertNull(RealmHelper.getInstance().queryByFieldFirst(FollowModel::class.java, "accountId", uid(bob)))
    }

    @Test
    fun editingMyProfileSavesEachFieldAndMineShowsIt() {
        TestAccount.cacheLoggedIn(mobile, "Ann")
        val home = launch() as HomeActivity
        val mine = tab(home, 3)
        tap(mine.findViewById(R.id.edit_profile))
        val info = next()!!
        assertTrue(info is ProfileInfoActivity)
        edit(info, R.id.profile_item_nickname, "Annie")
        edit(info, R.id.profile_item_intro, "Hiking and tea")
        tap(info.findViewById(R.id.profile_item_gender))
        choose(text(R.string.txt_gender_female))
        tap(info.findViewById(R.id.profile_item_astro))
        // Both pickers are completed untouched, and the expected values below are read back from
        // the server instead of being assumed.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.picker_tv_complete))
        tap(info.findViewById(R.id.profile_item_site))
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.picker_tv_complete))
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        tap(info.findViewById(R.id.profile_item_avatar))
        val avatars = next()!!
        tap(avatars.findViewById<RecyclerView>(R.id.intro_recycler_view).getChildAt(1))
        tap(avatars.findViewById<CustomTitleView>(R.id.title_layout).rightText())
        shadowOf(info).receiveResult(shadowOf(info).nextStartedActivityForResult.intent, Activity.RESULT_OK, shadowOf(avatars).resultIntent)
        val uid = CommonCache.getInstance().accountInfo!!.uid
        val cat = someone("135", "Cat")
        // Cat asks the server for Ann's account, so the checks read saved data instead of the
        // app's cache.
        val account = { TestAccount.api("api/user/info", mapOf("uid" to uid), cat).getAsJsonObject("account") }
        // The upload takes real time, and the avatar path holds Ann's uid once it lands.
        until { "avatar/$uid/" in account()["avatar"].asString }
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains(text(R.string.tip_update_avatar)))

        val shown = listOf(R.id.profile_item_nickname, R.id.profile_item_intro, R.id.profile_item_gender,
            R.id.profile_item_astro, R.id.profile_item_site).map { content(info, it) }
        val saved = account()
        // The astro row shows the birthday 2000-01-01 joined to the saved sign by a slash, and the
        // site row shows the saved province and city separated by a space.
        assertEquals(listOf("Annie", "Hiking and tea", text(R.string.txt_gender_female), "2000-01-01/" + saved["astro"].asString,
            saved["province"].asString + " " + saved["city"].asString), shown)
        // Female is saved as gender "2".
        assertEquals(listOf("Annie", "Hiking and tea", "2", "2000-01-01"), listOf("nickname", "intro", "gender", "birthday").map { saved[it].asString })
        assertEquals("Annie", mine.findViewById<TextView>(R.id.mine_name).text)
        assertTrue(saved["avatar"].asString, "avatar/$uid/" in saved["avatar"].asString)
    }

    @Test
    fun theNicknameChangesTwiceAWeekAndARefusedOneCostsNothing() {
        TestAccount.cacheLoggedIn(mobile, "Ann")
        tap(tab(launch() as HomeActivity, 3).findViewById(R.id.edit_profile))
        val info = next()!!
        // The server refuses this nickname, so the edit screen stays open and shows the message.
        val refused = edit(info, R.id.profile_item_nickname, "shit happens")
        assertEquals("this nickname can't be used", refused.findViewById<TextView>(R.id.profile_tv_error_msg).text)
        assertTrue(!refused.isFinishing)
        edit(info, R.id.profile_item_nickname, "Annie")
        edit(info, R.id.profile_item_nickname, "Anna")
        // After two accepted changes, a third is blocked: the row keeps "Anna" and the cached
        // count is 0.
        val blocked = edit(info, R.id.profile_item_nickname, "Annette")
        assertEquals(text(R.string.tip_update_no), blocked.findViewById<TextView>(R.id.profile_tv_error_msg).text)
        assertEquals("Anna", content(info, R.id.profile_item_nickname))
        assertEquals(0, CommonCache.getInstance().getIntCache("nick_name_count"))
    }

    @Test
    fun aFailedAvatarUploadTakesTheLoadingDialogDown() {
        TestAccount.cacheLoggedIn(mobile, "Ann")
        tap(tab(launch() as HomeActivity, 3).findViewById(R.id.edit_profile))
        val info = next()!!
        tap(info.findViewById(R.id.profile_item_avatar))
        shadowOf(info).receiveResult(shadowOf(info).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putExtra("mData", app.cacheDir.path + "/no-such-photo.jpg"))
        // Waits for any toast to appear, then checks that it is the image error.
        until { toast() != null }
        assertEquals(text(R.string.txt_toast_image_error), toast())
        // No dialog fragment may still be showing after the failure.
        assertTrue((info as ProfileInfoActivity).supportFragmentManager.fragments.filterIsInstance<DialogFragment>().none { it.dialog?.isShowing == true })
    }
}

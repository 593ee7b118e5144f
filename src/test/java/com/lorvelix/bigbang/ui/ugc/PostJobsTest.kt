package com.lorvelix.bigbang.ui.ugc

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.location.LocationManager
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.StartProgram.Companion.toast
import com.lorvelix.bigbang.StartProgram.Companion.launch
import com.lorvelix.bigbang.StartProgram.Companion.next
import com.lorvelix.bigbang.StartProgram.Companion.settle
import com.lorvelix.bigbang.StartProgram.Companion.tap
import com.lorvelix.bigbang.StartProgram.Companion.texts
import com.lorvelix.bigbang.TestAccount
import com.lorvelix.bigbang.common.CommonCache
import com.lorvelix.bigbang.ui.activity.HomeActivity
import com.lorvelix.bigbang.ui.activity.profile.ProfileActivity
import com.lorvelix.bigbang.ui.activity.whiteboard.AlbumJobsTest
import com.lorvelix.bigbang.ui.ugc.browse.activity.UGCBroseActivity
import com.lorvelix.bigbang.ui.ugc.publish.PublishUGCActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Reading a post and publishing one, from the start. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class PostJobsTest {
    /** numbers of their own for each test: the server stand-in keeps its accounts between tests */
    private val mobile = "139" + (10000000..99999999).random()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    @After
    fun reset() = TestAccount.loggedOut()

    private fun someone(prefix: String, nickname: String): JsonObject =
        TestAccount.login(prefix + mobile.drop(3), "$prefix-phone").also { TestAccount.api("api/user/update", mapOf("nickname" to nickname), it) }

    private fun uid(login: JsonObject) = login.getAsJsonObject("login_info").get("uid").asString

    /** A text post on the timeline of this phone's account; its story id. */
    private fun post(login: JsonObject, text: String): String {
        val re = """[{"type":0,"content":"$text"}]"""
        return TestAccount.api("api/story/add", mapOf("story_type" to "1", "send_to" to """{"group_ids":[],"to_user":1}""", "res" to re,
            "digest" to """{"digest_res":$re}"""), login).getAsJsonObject("story_ids").getAsJsonObject("user")
            .getAsJsonObject(uid(login)).get("story_id").asString
    }

    private fun story(id: String, login: JsonObject) = TestAccount.api("api/story/info", mapOf("story_id" to id), login)

    /** The view showing a text that starts with this one. */
    private fun shown(root: View, text: String): View = when {
        root is TextView && root.text.toString().startsWith(text) -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOf { runCatching { shown(root.getChildAt(it), text) }.getOrNull() }
        else -> throw NoSuchElementException(text)
    }

    /** Ann's login, as another phone's calls take it */
    private lateinit var me: JsonObject

    /** Ann's main screen; Bob, who follows her, has posted this text. */
    private fun homeAndBobsPost(text: String): Triple<HomeActivity, JsonObject, String> {
        me = Gson().toJsonTree(TestAccount.cacheLoggedIn(mobile, "Ann")).asJsonObject
        val bob = someone("136", "Bob")
        TestAccount.api("api/follow/follow", mapOf("fuid" to uid(me)), bob)
        return Triple(launch() as HomeActivity, bob, post(bob, text))
    }

    /** Bob's profile, reached from Ann's fans page. */
    private fun bobsProfile(home: HomeActivity): Activity {
        tap(home.findViewById(R.id.home_tab_msg))
        val messages = home.supportFragmentManager.findFragmentByTag("home_tab_2")!!.requireView()
        tap(shown(messages.findViewById(R.id.tl_top), app.resources.getStringArray(R.array.tab_array_message)[2]).parent as View)
        tap(messages.findViewById<View>(R.id.user_item_layout).parent as View)
        val profile = next()!!
        assertTrue(profile is ProfileActivity)
        return profile
    }

    private fun openPost(profile: Activity, text: String): Activity {
        val list = profile.findViewById<RecyclerView>(R.id.group_list_recycler_view)
        tap((0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains(text) })
        return next()!!.also { assertTrue(it is UGCBroseActivity) }
    }

    /** Writes in the post's input and sends it. */
    private fun send(screen: Activity, text: String) {
        screen.findViewById<EditText>(R.id.et_input).setText(text)
        tap(screen.findViewById(R.id.tv_send))
    }

    @Test
    fun aPostFromAProfileIsReadLikedCommentedAndItsAuthorFollowed() {
        val (home, bob, id) = homeAndBobsPost("Sunny hike")
        val screen = openPost(bobsProfile(home), "Sunny hike")
        assertTrue(texts(screen.window.decorView).containsAll(listOf("Bob", "Sunny hike")))
        tap(screen.findViewById(R.id.ll_like))
        tap(screen.findViewById(R.id.ll_comment))
        send(screen, "Lovely")
        tap(comment(screen, "Lovely").findViewById(R.id.ll_like_parent))
        tap(screen.findViewById(R.id.tv_follow))
        val seen = story(id, bob)
        assertEquals(1, seen.getAsJsonObject("story_info")["good_num"].asInt)
        assertEquals(listOf("Lovely" to 1), seen.getAsJsonArray("comment_list").map { it.asJsonObject.let { c -> c["content"].asString to c["good_num"].asInt } })
        val fans = TestAccount.api("api/follow/fans", emptyMap(), bob).getAsJsonArray("list")
        assertEquals(listOf(CommonCache.getInstance().accountInfo!!.uid), fans.map { it.asJsonObject.getAsJsonObject("account_info")["uid"].asString })
    }

    /** Ann's own profile, from the mine tab of the main screen. */
    private fun myProfile(): Activity {
        val home = launch() as HomeActivity
        tap(home.findViewById(R.id.home_tab_mine))
        tap(home.supportFragmentManager.findFragmentByTag("home_tab_3")!!.requireView().findViewById(R.id.mine_profile))
        return next()!!
    }

    /** Hands the result of a screen that has finished back to the screen that started it. */
    private fun back(from: Activity, to: Activity) {
        var request = shadowOf(to).nextStartedActivityForResult.intent
        while (request.component?.className != from.javaClass.name) request = shadowOf(to).nextStartedActivityForResult.intent
        shadowOf(to).receiveResult(request, shadowOf(from).resultCode, shadowOf(from).resultIntent)
        settle()
    }

    /** From the profile's publish button: the editor with this text (and a picture), then its preview. */
    private fun write(profile: Activity, text: String, picture: File? = null): Pair<Activity, Activity> {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        tap(profile.findViewById(R.id.profile_action_right))
        val writer = next()!!
        assertTrue(writer is PublishUGCActivity)
        picture?.let {
            AlbumJobsTest.Gallery.picture = it
            Robolectric.setupContentProvider(AlbumJobsTest.Gallery::class.java, MediaStore.AUTHORITY)
            tap(writer.findViewById(R.id.input_image))
            val gallery = next()!!
            settle()
            tap(gallery.findViewById<RecyclerView>(R.id.album_recycler_view).getChildAt(0))
            tap(gallery.findViewById(R.id.album_fl_send))
        }
        writer.findViewById<RecyclerView>(R.id.rv).getChildAt(0).let { it.findViewById<EditText>(R.id.et_input).setText(text) }
        settle()
        tap(shown(writer.window.decorView, app.getString(R.string.txt_next_step)))
        return Pair(writer, next()!!)
    }

    @Test
    fun aPostWrittenOnMyProfileGoesToMyGroupWithATagAndAPlaceAndShowsInMyPosts() {
        System.setProperty("baidu.location.fix", "31.2304,121.4737")
        val me = TestAccount.cacheLoggedIn(mobile, "Ann")
        val group = TestAccount.api("api/group/add", mapOf("name" to "Tea $mobile", "act" to "create"), Gson().toJsonTree(me).asJsonObject)
            .getAsJsonObject("group_info")["group_id"].asString
        val profile = myProfile()
        val (writer, preview) = write(profile, "Morning tea")
        tap(preview.findViewById(R.id.tv_tag))
        val tags = next()!!
        tags.findViewById<EditText>(R.id.edit_search).setText("tea")
        settle()
        tap(tags.findViewById<RecyclerView>(R.id.recycle_history).getChildAt(0))
        back(tags, preview)
        tap(preview.findViewById(R.id.tv_poi))
        val places = next()!!
        val list = places.findViewById<ListView>(R.id.lv_address_list)
        list.performItemClick(list.getChildAt(1), 1, 0)
        back(places, preview)
        val place = preview.findViewById<TextView>(R.id.tv_poi).text.toString()
        tap(preview.findViewById<RecyclerView>(R.id.rv_sent_to).getChildAt(0).findViewById(R.id.rb))
        tap(preview.findViewById(R.id.tv_ok))
        back(preview, writer)
        back(writer, profile)
        System.clearProperty("baidu.location.fix")

        val mine = TestAccount.api("api/user/story", mapOf("uid" to me.loginInfo.uid), someone("135", "Cat")).getAsJsonArray("list")
        assertEquals(listOf("Morning tea"), mine.map { it.asJsonObject.getAsJsonArray("res")[0].asJsonObject["content"].asString })
        val kept = mine[0].asJsonObject
        assertEquals(listOf("tea", place, listOf(group)), listOf(kept["tags"].asString, kept["poi"].asString,
            kept.getAsJsonObject("send_to").getAsJsonArray("group_ids").map { it.asString }))
        assertEquals(1, TestAccount.api("api/group/story", mapOf("group_id" to group), Gson().toJsonTree(me).asJsonObject).getAsJsonArray("list").size())
        assertTrue(texts(profile.findViewById(R.id.group_list_recycler_view)).contains("Morning tea"))
        assertTrue(texts(openPost(profile, "Morning tea").window.decorView).contains("Tea $mobile"))
    }

    /** The comment row (or reply row) showing this text. */
    private fun comment(screen: Activity, text: String): View {
        var row = shown(screen.window.decorView, text)
        while (row.id != R.id.rl_parent && row.parent !is RecyclerView) row = row.parent as View
        return row
    }

    /** A finger held on the view, then the app's reply. */
    private fun longPress(view: View) = view.performLongClick().also { settle() }

    /** Taps the entry of the dialog in front at this place. */
    private fun choose(entry: Int) = tap(ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.dialog_common_recycler).getChildAt(entry))

    private fun comments(id: String, login: JsonObject) = story(id, login).getAsJsonArray("comment_list").map { it.asJsonObject["content"].asString }

    @Test
    fun repliesGoUnderTheirCommentOlderOnesLoadOnDemandAndAReplyToAReplyNamesItsAuthor() {
        val (home, bob, id) = homeAndBobsPost("Lake view")
        val profile = bobsProfile(home)
        var screen = openPost(profile, "Lake view")
        tap(screen.findViewById(R.id.ll_comment))
        send(screen, "First")
        val first = story(id, bob).getAsJsonArray("comment_list")[0].asJsonObject["comment_id"].asString
        for (n in 1..3) TestAccount.api("api/comment/add", mapOf("story_id" to id, "parent_comment_id" to first, "content" to "Reply$n"), bob)
        screen.finish()
        screen = openPost(profile, "Lake view")
        val shownReplies = { texts(screen.window.decorView).filter { it.startsWith("Reply") } }
        assertEquals(listOf("Reply3", "Reply2"), shownReplies())
        tap(screen.findViewById(R.id.tv_number))
        assertEquals(listOf("Reply3", "Reply2", "Reply1"), shownReplies())
        tap(comment(screen, "Reply1"))
        send(screen, "Thanks")
        assertTrue(texts(screen.window.decorView).contains("回复 Bob:Thanks"))
        val reply = TestAccount.api("api/comment/list", mapOf("parent_comment_id" to first), bob).getAsJsonArray("list")[0].asJsonObject
        assertEquals(listOf("Thanks", uid(bob)), listOf(reply["content"].asString, reply["reply_uid"].asString))
    }

    @Test
    fun theAuthorDeletesAnyCommentAndThePostOthersDeleteTheirOwnAndReportTheRest() {
        val (home, bob, bobsPost) = homeAndBobsPost("Old bridge")
        val cat = someone("135", "Cat")
        val mine = post(me, "My garden")
        TestAccount.api("api/comment/add", mapOf("story_id" to mine, "content" to "Nice"), bob)
        TestAccount.api("api/comment/add", mapOf("story_id" to bobsPost, "content" to "Meh"), cat)
        TestAccount.api("api/comment/add", mapOf("story_id" to bobsPost, "content" to "Mine"), me)

        val others = openPost(bobsProfile(home), "Old bridge")
        longPress(comment(others, "Meh"))
        choose(0)
        choose(0)
        assertEquals(app.getString(R.string.txt_report_success), toast())
        longPress(comment(others, "Mine"))
        choose(0)
        assertEquals(listOf("Meh"), comments(bobsPost, bob))
        ShadowToast.reset()
        tap(others.findViewById(R.id.iv_action))
        choose(0)
        choose(0)
        assertEquals(app.getString(R.string.txt_report_success), toast())

        tap(home.findViewById(R.id.home_tab_mine))
        tap(home.supportFragmentManager.findFragmentByTag("home_tab_3")!!.requireView().findViewById(R.id.mine_profile))
        val own = openPost(next()!!, "My garden")
        longPress(comment(own, "Nice"))
        choose(0)
        assertEquals(emptyList<String>(), comments(mine, bob))
        tap(own.findViewById(R.id.iv_action))
        choose(0)
        choose(0)
        assertTrue(own.isFinishing)
        assertTrue(runCatching { story(mine, bob) }.isFailure)
    }

    @Test
    fun aPictureThatCantBeUploadedShowsTheFailureAndTheRetryPublishesThePost() {
        TestAccount.cacheLoggedIn(mobile, "Ann")
        val profile = myProfile()
        val picture = File(app.cacheDir, "tea.png")
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        picture.writeBytes(png)
        val (writer, preview) = write(profile, "Green tea", picture)
        picture.delete()
        tap(preview.findViewById(R.id.tv_ok))
        back(preview, writer)
        back(writer, profile)
        settle()
        assertEquals(View.VISIBLE, profile.findViewById<View>(R.id.ll_publish_fail).visibility)
        picture.writeBytes(png)
        tap(profile.findViewById(R.id.iv_ugc_re_publish))
        settle()
        assertEquals(View.GONE, profile.findViewById<View>(R.id.root_ugc_publish_result).visibility)
        val res = TestAccount.api("api/user/story", mapOf("uid" to CommonCache.getInstance().accountInfo!!.uid), someone("135", "Cat"))
            .getAsJsonArray("list")[0].asJsonObject.getAsJsonArray("res").map { it.asJsonObject }
        assertEquals(listOf(0, 1), res.map { it["type"].asInt })
        assertTrue(res[1]["content"].asString.startsWith("https://"))
    }
}

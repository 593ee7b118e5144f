/*
 * Drives GroupChatActivity under Robolectric against the server's HTTP API. Each test logs in an
 * owner, creates a room with group(), puts the owner in it on a Phone (GroupChatJobsTest's
 * other-device client), and opens the room on the device as the member through room(). Messages
 * are then acted on through chat rows, long-press menus and dialog items found by their label.
 * Results are checked in four places: the views, the IM manager's message list, the Phone's frames
 * and the server's history. device() and reset() bracket every test, so that the IM singleton, the
 * cached login and stray bus listeners do not carry over.
 */
package com.lorvelix.bigbang.ui.activity.group

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.StartProgram.Companion.toast
import com.lorvelix.bigbang.StartProgram
import com.lorvelix.bigbang.StartProgram.Companion.next
import com.lorvelix.bigbang.StartProgram.Companion.settle
import com.lorvelix.bigbang.StartProgram.Companion.tap
import com.lorvelix.bigbang.TestAccount
import com.lorvelix.bigbang.common.imageselector.AlbumActivity
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.ui.activity.BrowseActivity
import com.lorvelix.bigbang.ui.activity.group.GroupChatJobsTest.Phone
import com.lorvelix.bigbang.ui.controller.GroupInputViewController
import com.lorvelix.stubs.media.MediaStoreProvider
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The room's message actions in GroupChatActivity: media sends, copy, save, report, resend and a manager's delete. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class GroupMessageActionsTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * A fresh number on each call, "136" followed by eight random digits (e.g. 13612345678), so
     * each test makes new accounts on a server that keeps earlier ones.
     */
    private fun mobile() = "136" + (10000000..99999999).random()

    /**
     * Kept so that reset() can finish the room even when a test stops partway.
     */
    private var chat: GroupChatActivity? = null

    @Before
    fun device() {
        // Starts from a logged-out device with the IM service freshly bound; loggedOut keeps the
        // cached server config.
        TestAccount.loggedOut()
        TestAccount.imBound()
        // input bars of rooms that other tests left open would send the album's picks too
        @Suppress("UNCHECKED_CAST")
        val listeners = EventDispatcher::class.java.getDeclaredField("observers").apply { isAccessible = true }
            .get(EventDispatcher.instance) as Map<Pair<String, EventDispatcher.ObserverListener?>, Any>
        // Only observers whose class name starts with GroupInputViewController's
        // eventImageListener class are removed. The map's keys are (event, listener) pairs, so
        // each observer is removed under its own event and all other observers stay.
        listeners.keys.filter { it.second!!.javaClass.name.startsWith(GroupInputViewController::class.java.name + "\$eventImageListener") }
            .forEach { EventDispatcher.instance.removeObserver(it.first, it.second) }
    }

    /** The room closed as on leaving it (its input bar and room state let go), then the IM dropped. */
    @After
    fun reset() {
        chat?.finish()
        TestAccount.dropIM()
        TestAccount.loggedOut()
    }

    /**
     * Depth-first flattening with the root first, so first{} on the result finds the outermost
     * match in layout order.
     */
    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /** A room whose owner [owner] is in it on a phone, and a member [member] logged in (not yet on a phone). */
    private fun group(owner: JsonObject, member: String? = null): String {
        // The owner's nickname and the room name are built from the member's number (Owner<m>,
        // Room<m>), which lets room(m, m) pick this test's room by name. With no member, string
        // templating makes them Ownernull and Roomnull.
        TestAccount.api("api/user/update", mapOf("nickname" to "Owner$member"), owner)
        val gid = TestAccount.api("api/group/add", mapOf("act" to "create", "name" to "Room$member", "group_type" to "1"), owner)
            .getAsJsonObject("group_info")["group_id"].asString
        // The member is logged in only over the API, on device id test-<m>, to join; the caller
        // gets back just the group id.
        member?.let { TestAccount.api("api/group/join", mapOf("group_id" to gid), TestAccount.login(it, "test-$it")) }
        return gid
    }

    /**
     * The owner's Phone joins the room with is_reconnect 0. Its frames then record what the device
     * sends, and ask lets it post into the room itself.
     */
    private fun phone(login: JsonObject, gid: String) = Phone(login).apply { ask("join_group", mapOf("group_id" to gid, "is_reconnect" to 0)) }

    /** From the launcher's discover list through the cover of the group named Room[name] into the room, as [m]. */
    private fun room(name: String, m: String): GroupChatActivity =
        GroupChatJobsTest().room(JsonObject().apply { addProperty("name", "Room$name") }, "Me$m", m).also { chat = it }

    /**
     * A row is a direct child of the chat RecyclerView whose texts include the given text. first{}
     * throws if no laid-out row holds it.
     */
    private fun row(chat: GroupChatActivity, text: String): View =
        views(chat.findViewById(R.id.rv_chat)).first { it.parent is RecyclerView && text in StartProgram.texts(it) }

    /** A long press on the message's bubble, then a tap on the menu's [item]. */
    private fun menu(bubble: View, item: String) {
        // The first shown long-clickable view in the bubble, the bubble itself included, takes the
        // long press. settle lets the menu dialog open before choose searches it.
        views(bubble).first { it.isLongClickable && it.isShown }.performLongClick()
        settle()
        choose(item)
    }

    private fun choose(item: String) {
        // Looks only in the latest dialog for a shown TextView whose text is exactly the item. It
        // then climbs to the first clickable ancestor, since the label itself may not take taps.
        var v = views(ShadowDialog.getLatestDialog().window!!.decorView).first { it is TextView && it.isShown && it.text.toString() == item }
        while (!v.isClickable) v = v.parent as View
        tap(v)
    }

    /**
     * The room's message list as the server returns it to the given login.
     */
    private fun history(gid: String, login: JsonObject) =
        TestAccount.api("api/group/messages2", mapOf("group_id" to gid), login).getAsJsonArray("list").map { it.asJsonObject }

    @Test
    fun aPictureAndAVideoFromTheAlbumAreUploadedThenEchoed() {
        // The storage grants and a MediaStore provider let the album list the two files inserted
        // below.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
        val dir = File(Environment.getExternalStorageDirectory(), "DCIM/Camera").apply { mkdirs() }
        val image = File(dir, "IMG_1.png")
        // A solid red 320x200 PNG written into DCIM/Camera as the picture.
        image.outputStream().use { Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // 4096 bytes cycling 0 to 255 serve as the video, so its uploaded size can be checked
        // exactly later.
        val video = File(dir, "VID_1.mp4").apply { writeBytes(ByteArray(4096) { it.toByte() }) }
        app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply { put(MediaStore.Images.Media.DATA, image.path); put(MediaStore.Images.Media.DATE_ADDED, 1001L) })
        app.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ContentValues().apply { put(MediaStore.Video.Media.DATA, video.path); put(MediaStore.Video.Media.DATE_ADDED, 1002L) })

        val o = mobile()
        val owner = TestAccount.login(o, "owner-$o")
        val m = mobile()
        val gid = group(owner, m)
        val phone = phone(owner, gid)
        // Opens Room<m> as the member, on the device.
        val chat = room(m, m)
        tap(chat.findViewById(R.id.input_image))
        val album = next() as AlbumActivity
        val grid = album.findViewById<RecyclerView>(R.id.album_recycler_view)
        // Both grid cells are picked whatever order the album shows them in. The checks below sort
        // by message type instead of relying on that order.
        tap(grid.getChildAt(0))
        tap(grid.getChildAt(1))
        tap(album.findViewById(R.id.album_fl_send))
        settle()

        // The device's send_message frames as the owner's Phone got them, sorted by message_type
        // descending. The assertion then expects exactly one video (2) followed by one picture
        // (1).
        val sent = phone.frames.filter { it["action"].asString == "send_message" }.map { it.getAsJsonObject("body") }.sortedBy { -it["message_type"].asInt }
        assertEquals(listOf(2, 1), sent.map { it["message_type"].asInt })
        val http = OkHttpClient()
        // Each sent message's URL is downloaded again. The video must come back as all 4096 bytes
        // written; the picture is only checked to be non-empty.
        val bytes = sent.map { s -> http.newCall(Request.Builder().url(s["message"].asString).build()).execute().use { it.body()!!.bytes().size } }
        assertEquals(video.length().toInt(), bytes[0])
        assertTrue(bytes[1] > 0)
        // The local list is sorted the same way, so its ids line up pairwise with the frames.
        // Status 0 on both and no shown pb_progress show that both sends finished.
        val mine = SimpleIMManager.getInst().roomHandler.msgList.filter { it.type == 1 || it.type == 2 }.sortedBy { -it.type }
        assertEquals(sent.map { it["message_id"].asString }, mine.map { it.id })
        assertTrue(mine.all { it.status == 0 })
        assertFalse(views(chat.findViewById(R.id.rv_chat)).any { it.id == R.id.pb_progress && it.isShown })
        phone.close()
    }

    /** In the start's native graphics mode: MediaStore.Images.Media.insertImage decodes the saved picture with ImageDecoder. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aMemberCopiesReportsSavesAndDeletesForItselfOnly() {
        val o = mobile()
        val owner = TestAccount.login(o, "owner-$o")
        val m = mobile()
        val gid = group(owner, m)
        val phone = phone(owner, gid)
        // The owner's Phone posts three messages: a text (type 0), a clip (type 2) and a picture
        // (type 1). Each media file is uploaded to the object store before it is sent.
        phone.ask("send_message", mapOf("group_id" to gid, "message" to "Copy me", "message_type" to 0))
        // a clip the owner's phone uploads with its object-store credentials, then sends
        val clip = "https://bigbang.oss.example/chat/$gid/clip.mp4"
        // The security token from the owner's sts_info goes on both PUTs below; their responses
        // are closed unread.
        val sts = TestAccount.api("api/alists/info", emptyMap(), owner).getAsJsonObject("sts_info")["security_token"].asString
        OkHttpClient().newCall(Request.Builder().url(clip).header("x-oss-security-token", sts)
            .put(RequestBody.create(MediaType.get("video/mp4"), ByteArray(3000) { 7 })).build()).execute().close()
        phone.ask("send_message", mapOf("group_id" to gid, "message" to clip, "message_type" to 2))
        val picture = "https://bigbang.oss.example/chat/$gid/picture.png"
        // A 40x30 RGB PNG encoded with the JVM's ImageIO, uploaded as the picture.
        val png = java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", it) }
        OkHttpClient().newCall(Request.Builder().url(picture).header("x-oss-security-token", sts)
            .put(RequestBody.create(MediaType.get("image/png"), png.toByteArray())).build()).execute().close()
        phone.ask("send_message", mapOf("group_id" to gid, "message" to picture, "message_type" to 1))
        val chat = room(m, m)

        // Indices into operate_menu_other_text as the assertions use them: 0 copies, 2 reports, 1
        // deletes.
        val ops = chat.resources.getStringArray(R.array.operate_menu_other_text)
        menu(row(chat, "Copy me"), ops[0])
        assertEquals("Copy me", (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)
        menu(row(chat, "Copy me"), ops[2])
        // The first reason in report_group_array is picked, and success is read from the toast.
        choose(chat.resources.getStringArray(R.array.report_group_array)[0])
        assertEquals(chat.getString(R.string.txt_report_success), toast())

        // the clip, saved from the full-screen viewer after the storage permission
        tap(views(chat.findViewById(R.id.rv_chat)).first { it.id == R.id.layout_item_content_container && it.getTag(R.id.tag_msg_video) != null })
        // Tapping the bubble tagged tag_msg_video opens BrowseActivity.
        val browse = next() as BrowseActivity
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        // A long press found anywhere in the viewer's window brings up the browse menu, and item 0
        // saves.
        menu(browse.window.decorView, chat.resources.getStringArray(R.array.operate_menu_other_browse)[0])
        assertEquals(chat.getString(R.string.txt_save_to_gallery), toast())
        // The saved clip is recognised by its length of 3000 bytes.
        assertTrue(File(Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles()!!.any { it.length() == 3000L })
        browse.finish()
        settle()
        // the picture, saved the same way, lands in the phone's media store too
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
        // Clears the toasts so the check below reads this save's toast and not the clip's.
        ShadowToast.reset()
        // The picture's view is matched by its tag_msg_image tag equal to the uploaded URL.
        tap(views(chat.findViewById(R.id.rv_chat)).first { it.id == R.id.iv_item_image && it.getTag(R.id.tag_msg_image) == picture })
        val viewer = next() as BrowseActivity
        // the screen's frames draw the picture (its view loads its tiles as it is drawn), then a
        // finger is held on it (it takes long presses from its own touches)
        val photo = viewer.findViewById<com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView>(R.id.photo_view)
        // Frames are drawn until the view reports isReady; only then is a finger held on it.
        StartProgram.draw(viewer) { photo.isReady }
        StartProgram.hold(photo)
        choose(chat.resources.getStringArray(R.array.operate_menu_other_browse)[0])
        assertEquals(chat.getString(R.string.txt_save_to_gallery), toast())
        // The saved picture must add a row to the images MediaStore (set up fresh just above)
        // whose file is non-empty.
        app.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media.DATA), null, null, null)!!
            .use { assertTrue(it.moveToFirst() && File(it.getString(0)).length() > 0) }
        viewer.finish()
        settle()

        // a member's delete takes the message off its own list only
        menu(row(chat, "Copy me"), ops[1])
        // The member's delete removes the text from its own list, yet the owner still finds it in
        // the server's history.
        assertFalse("Copy me" in StartProgram.texts(chat.findViewById(R.id.rv_chat)))
        assertTrue(history(gid, owner).any { it["message"].asString == "Copy me" })
        phone.close()
    }

    @Test
    fun aSendThatFailedOfflineIsResentFromItsFailedIcon() {
        val o = mobile()
        val owner = TestAccount.login(o, "owner-$o")
        val m = mobile()
        val gid = group(owner, m)
        val phone = phone(owner, gid)
        val chat = room(m, m)
        // the phone is offline for longer than the 40 s the queue waits for a login
        val network = app.getSystemService(ConnectivityManager::class.java)
        val online = network.activeNetworkInfo
        val time = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { time }
        try {
            shadowOf(network).setActiveNetworkInfo(null)
            chat.findViewById<EditText>(R.id.input_edit).setText("Still there?")
            tap(chat.findViewById(R.id.txt_send))
            // 41 s is one second past the 40 s wait, so the queued send gives up on the login.
            time.advanceTimeBy(41, TimeUnit.SECONDS)
            settle()
        } finally {
            RxJavaPlugins.reset()
        }
        val failed = row(chat, "Still there?").findViewById<View>(R.id.iv_failed)
        assertTrue(failed.isShown)
        // The last local message carries status 2 at the point its failed icon is shown.
        assertEquals(2, SimpleIMManager.getInst().roomHandler.msgList.last().status)

        // The saved network info comes back before the tap, so the resend can reach the server.
        shadowOf(network).setActiveNetworkInfo(online)
        tap(failed)
        // Item 0 of operate_menu_msg_failed resends the message.
        choose(chat.resources.getStringArray(R.array.operate_menu_msg_failed)[0])
        settle()
        // The room has no other message, so the resent text is the history's first entry.
        assertEquals("Still there?", history(gid, owner)[0]["message"].asString)
        assertFalse(row(chat, "Still there?").findViewById<View>(R.id.iv_failed).isShown)
        val mine = SimpleIMManager.getInst().roomHandler.msgList.filter { it.content == "Still there?" }
        assertTrue(mine.isNotEmpty() && mine.all { it.status == 0 }) // rooms other tests left open resend it too
        phone.close()
    }

    @Test
    fun aManagerRemovesAMembersMessageForTheWholeRoom() {
        val o = mobile()
        val owner = TestAccount.login(o, "owner-$o")
        val m = mobile()
        val gid = group(owner, m)
        // Logging the member in again serves only to read its uid. The owner then sets its role to
        // 2 through group/manager, which lets it delete for the room.
        val uid = TestAccount.login(m, "test-$m").getAsJsonObject("login_info")["uid"].asString
        TestAccount.api("api/group/manager", mapOf("group_id" to gid, "uid" to uid, "role" to "2"), owner)
        val b = mobile()
        // A third account, b, joins the room and sends the message from its own Phone.
        val member = TestAccount.login(b, "test-$b")
        TestAccount.api("api/group/join", mapOf("group_id" to gid), member)
        val phone = phone(member, gid)
        phone.ask("send_message", mapOf("group_id" to gid, "message" to "Spam here", "message_type" to 0))
        val chat = room(m, m)
        // The message's server id is read before the delete, to match against the history and the
        // message_handle frame.
        val id = history(gid, member).first { it["message"].asString == "Spam here" }["message_id"].asString
        // Item 1 of operate_menu_group_owner_text is the delete that removes it for the whole
        // room.
        menu(row(chat, "Spam here"), chat.resources.getStringArray(R.array.operate_menu_group_owner_text)[1])
        settle()
        assertFalse("Spam here" in StartProgram.texts(chat.findViewById(R.id.rv_chat)))
        assertTrue(history(gid, member).none { it["message_id"].asString == id })
        // Polls the frames one second at a time until a message_handle frame appears. A poll that
        // times out returns null and ends the sequence, so first{} then throws.
        val handled = generateSequence { phone.frames.poll(1, TimeUnit.SECONDS) }.first { it["action"].asString == "message_handle" }
        assertEquals(id, handled.getAsJsonObject("body")["message_id"].asString)
        phone.close()
    }
}

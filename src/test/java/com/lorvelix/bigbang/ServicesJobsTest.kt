/*
 * Robolectric tests that drive the app's push service, notification receiver, download service,
 * phone-state broadcast and sample screens the way the system would, then check what the app
 * starts, shows or stores. Each test begins on a logged-out device. Where a test needs an account,
 * TestAccount creates a cached login through the HTTP API, and StartProgram launches the app,
 * while settle() lets its timers and replies run. The download test first uploads a video to the
 * object store as another phone, then polls the download index until the download completes.
 */
package com.lorvelix.bigbang

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.os.Parcel
import android.telephony.TelephonyManager
import android.widget.TextView
import androidx.core.app.NotificationCompat
import androidx.test.platform.app.InstrumentationRegistry
import androidx.viewpager.widget.ViewPager
import cn.jpush.android.api.JPushInterface
import com.google.android.exoplayer2.offline.Download
import com.lorvelix.bigbang.common.push.PushService
import com.lorvelix.bigbang.common.push.navigation.NavigationUtils
import com.lorvelix.bigbang.base.database.RealmHelper
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.common.location.LocationService
import com.lorvelix.bigbang.sample.TestActivity
import com.lorvelix.bigbang.sample.TestCropActivity
import com.lorvelix.bigbang.sample.TestRealm
import com.lorvelix.bigbang.sample.model.TestInfo
import com.lorvelix.bigbang.third.exo.ExoPlayHelper
import com.lorvelix.bigbang.third.exo.download.SimpleDownloadService
import com.lorvelix.bigbang.ui.activity.HomeActivity
import com.lorvelix.bigbang.ui.fragment.MessageFragment
import com.lorvelix.bigbang.ui.notification.NotificationModel
import com.lorvelix.bigbang.ui.receiver.NotificationReceiver
import com.solroro.com.exo.download.DownLoadPrefer
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The services and receivers as Android starts them, and a sample screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class ServicesJobsTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The shadowed NotificationManager is used both to post a notification and to check that it
     * was cancelled.
     */
    private val notifications = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * This runs before every test, because the cache outlives one test's app.
     */
    @Before
    fun freshDevice() = TestAccount.loggedOut()

    @Test
    fun anOpenedChatPushShowsTheMessagesTabOnItsChats() {
        TestAccount.cacheLoggedIn("13800002601", "Ada")
        // The home screen must be running first, so that the push's Intent reaches it as a new
        // intent.
        val home = StartProgram.launch() as HomeActivity
        // the push SDK starts PushService with the notification the user opened
        Robolectric.buildService(PushService::class.java, Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"action\":\"1\"}")).create().startCommand(0, 1)
        // PushService starts an activity rather than changing the screen itself, and
        // nextStartedActivity pops that Intent from the shadow.
        val push = shadowOf(app).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, push.component!!.className)
        // The Intent is delivered by hand as onNewIntent to the running HomeActivity.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(home, push)
        StartProgram.settle()
        // Tag home_tab_2 holds the messages fragment, and page 0 of its ViewPager is the chats
        // page the test expects.
        val messages = home.supportFragmentManager.findFragmentByTag("home_tab_2") as MessageFragment
        assertTrue(messages.isVisible)
        assertEquals(0, messages.requireView().findViewById<ViewPager>(R.id.vp_content).currentItem)
        // the page a chat push opens is the one in front: its notifications need not show
        assertEquals(NavigationUtils.mNotificationActionToLocalPage[NavigationUtils.ACTION_SINGLE],
                NavigationUtils.getCurViewIsVisibleToUser())
    }

    @Test
    fun anOpenedPushWithNoActionOpensNothing() {
        TestAccount.cacheLoggedIn("13800002603", "Cy")
        Robolectric.buildService(PushService::class.java, Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{}")).create().startCommand(0, 1)
        // An extra that has no action key must start no activity at all.
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun aTappedNotificationIsClearedAndOpensItsPage() {
        TestAccount.cacheLoggedIn("13800002602", "Bo")
        StartProgram.launch()
        val model = NotificationModel().apply {
            notificationId = 26
            nextPage = HomeActivity::class.java
            params = hashMapOf("from" to "notice")
        }
        // FLAG_IMMUTABLE fixes the extras, including the parcelled model, when the PendingIntent
        // is made.
        val tap = PendingIntent.getBroadcast(app, 0, Intent(app, NotificationReceiver::class.java)
                .putExtra("notification_data", model), PendingIntent.FLAG_IMMUTABLE)
        notifications.notify(26, NotificationCompat.Builder(app, "notice")
                .setSmallIcon(R.mipmap.ic_download).setContentIntent(tap).build())
        // Sending the content intent does what a tap does: the receiver must then cancel id 26 and
        // start the model's nextPage.
        tap.send()
        StartProgram.settle()
        assertNull(shadowOf(notifications).getNotification(26))
        val page = shadowOf(app).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, page.component!!.className)
        // The page receives the model's params map under notification_data, not the model itself.
        assertEquals(mapOf("from" to "notice"), page.getSerializableExtra("notification_data"))
    }

    @Test
    fun aNotificationsDataComesThroughTheParcel() {
        val parcel = Parcel.obtain()
        NotificationModel().apply {
            notificationId = 26
            nextPage = HomeActivity::class.java
            params = hashMapOf("from" to "notice", "id" to "7")
        }.writeToParcel(parcel, 0)
        // The parcel is rewound before reading, or createFromParcel would start after the written
        // data.
        parcel.setDataPosition(0)
        val model = NotificationModel.CREATOR.createFromParcel(parcel)
        assertEquals(26, model.notificationId)
        assertEquals(HomeActivity::class.java, model.nextPage)
        assertEquals(mapOf("from" to "notice", "id" to "7"), model.params)
    }

    @Test
    fun aVideoAddedIsDownloadedFromTheObjectStoreAndReported() {
        // The video is 64 KiB of a repeating 0 to 255 pattern, and only its length is compared
        // after the download.
        val video = ByteArray(64 * 1024) { it.toByte() }
        val url = upload("video/j26.mp4", video)
        TestAccount.cacheLoggedIn("13800002603", "Cy")
        StartProgram.launch()
        // the phone's network reaches the internet (the download waits for that)
        val network = app.getSystemService(ConnectivityManager::class.java)
        // Without NET_CAPABILITY_VALIDATED the download's network requirement stays unmet, and the
        // assert message below then prints notMetRequirements.
        shadowOf(network).setNetworkCapabilities(network.activeNetwork, ShadowNetworkCapabilities.newInstance()
                .also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) })
        // a video page of the image board preloads its video through the download service
        ExoPlayHelper.getInstance().preload(url)
        // Started services are popped until the download service's Intent turns up. If the queue
        // runs out first, the sequence ends and first() throws NoSuchElementException.
        val add = generateSequence { shadowOf(app).nextStartedService }
                .first { it.component!!.className == SimpleDownloadService::class.java.name }
        Robolectric.buildService(SimpleDownloadService::class.java, add).create().startCommand(0, 1)
        val downloads = DownLoadPrefer.getInstance().downloadManager.downloadIndex
        // The loop allows up to 500 rounds of 20 ms, about 10 s. The download runs on other
        // threads, and idle() runs what they post to the main looper. Once the download is
        // completed, the remaining rounds return at once without sleeping.
        repeat(500) {
            if (downloads.getDownload(url)?.state == Download.STATE_COMPLETED) return@repeat
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("waits for ${DownLoadPrefer.getInstance().downloadManager.notMetRequirements}",
                Download.STATE_COMPLETED, downloads.getDownload(url)!!.state)
        // getCachedBytes from position 0 with length -1 counts to the end of the entry kept under
        // the URL, so all 65536 bytes must be on disk.
        assertEquals(video.size.toLong(), DownLoadPrefer.getInstance().cache.getCachedBytes(url, 0, -1))
        // The completion report is looked for under notification id 2, and its title must be the
        // exo_download_completed string.
        val report = shadowOf(notifications).getNotification(2)
        assertEquals(app.getString(R.string.exo_download_completed), shadowOf(report).contentTitle)
    }

    @Test
    fun theSampleScreensLocationRequestIsAnswered() {
        // the location service is a process singleton: a client left started by an earlier test's screens starts no more
        LocationService::class.java.getDeclaredField("locationService").apply { isAccessible = true }.set(null, null)
        // The fix property supplies the coordinates the screen must show, and the finally block
        // clears it so later tests don't see it.
        System.setProperty("baidu.location.fix", "31.2304,121.4737")
        try {
            val screen = Robolectric.buildActivity(TestActivity::class.java).setup().get()
            StartProgram.tap(screen.findViewById(R.id.btn_location))
            // A real 200 ms wait comes before settle(), for the location work that does not run on
            // the main looper.
            Thread.sleep(200)
            StartProgram.settle()
            assertEquals("location result=(31.2304,121.4737)",
                    screen.findViewById<TextView>(R.id.txt_location_result).text.toString())
        } finally {
            System.clearProperty("baidu.location.fix")
        }
    }

    @Test
    fun callStatesReachTheDialEvent() {
        val states = mutableListOf<Any?>()
        // observerForever stays registered after this test, and states collects each value posted
        // on event_dial_state.
        EventDispatcher.getInstance().observerForever("event_dial_state") { _, state -> states.add(state) }
        val phone = app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        for (state in listOf(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_IDLE)) {
            shadowOf(phone).setCallState(state)
            // Android defines RINGING as 1 and IDLE as 0, so the expected list shows that the
            // event carries the raw call state read when the broadcast arrives.
            app.sendBroadcast(Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED))
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(listOf(1, 0), states)
    }

    @Test
    fun theCropSampleShowsTheTimeItIsSent() {
        val screen = Robolectric.buildActivity(TestCropActivity::class.java).setup().get()
        // screen.action names the event the screen listens on, and the text reaches the clip view
        // only once the main looper runs.
        EventDispatcher.getInstance().postEvent(screen.action, "12:30")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("12:30", screen.findViewById<TextView>(R.id.clip).text.toString())
    }

    @Test
    fun theRealmSampleDeletesOneRowAndReplacesAnother() {
        // The test uses a Realm of its own. The expected rows show that test2 then test1 leave ids
        // 0 and 2 to 9, with the name of row 2 rewritten.
        RealmHelper.getInstance().initRealm("realm-sample-test")
        TestRealm.test2()
        TestRealm.test1()
        val rows = RealmHelper.getInstance().getRealm()!!.where(TestInfo::class.java).findAll()
        assertEquals(listOf("0", "2", "3", "4", "5", "6", "7", "8", "9"), rows.map { it.id }.sorted())
        assertEquals("name1111", rows.first { it.id == "2" }.name)
    }

    /** An object put in the store by another phone, with the STS token the server gives it; its address. */
    private fun upload(key: String, bytes: ByteArray): String {
        // A separate number and device id are used, so the token belongs to another phone and not
        // to the account the app logs in as.
        val other = TestAccount.login("13800002699", "other-phone")
        // Of the reply data, only sts_info.security_token is used, sent as the
        // x-oss-security-token header of the PUT.
        val token = TestAccount.api("api/alists/info", mapOf(), other)
                .getAsJsonObject("sts_info")["security_token"].asString
        val url = "https://bigbang.oss.example/$key"
        OkHttpClient().newCall(Request.Builder().url(url).header("x-oss-security-token", token)
                .put(RequestBody.create(MediaType.get("video/mp4"), bytes)).build()).execute().use {
            // A failed upload stops the test here with its HTTP code, before any download is
            // tried.
            check(it.isSuccessful) { "upload: ${it.code()}" }
        }
        return url
    }
}

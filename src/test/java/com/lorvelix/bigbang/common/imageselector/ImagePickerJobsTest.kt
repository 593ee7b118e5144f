/*
 * Walks the image picker the way a user reaches it, on a fixed 360×640 dp xxhdpi screen: from a
 * launched HomeActivity to AlbumActivity, then into the cropper CaptureImageActivity or the
 * full-screen BrowseActivity. gallery runs before each test. It logs out, grants storage
 * permissions, installs a MediaStore provider and writes ten PNGs to DCIM/Camera with rising
 * DATE_ADDED, so the album lists them newest first. The tests move between screens with
 * StartProgram's launch, tap and next, where next yields the activity the last tap opened. They
 * then read back the album's folders, the adapter's data and the results.
 */
package com.lorvelix.bigbang.common.imageselector

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Environment
import android.provider.MediaStore
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.StartProgram.Companion.launch
import com.lorvelix.bigbang.StartProgram.Companion.next
import com.lorvelix.bigbang.StartProgram.Companion.settle
import com.lorvelix.bigbang.StartProgram.Companion.tap
import com.lorvelix.bigbang.TestAccount
import com.lorvelix.bigbang.common.imageselector.model.AlbumModel
import com.lorvelix.bigbang.common.imageselector.model.ImageInfo
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.ui.activity.BrowseActivity
import com.lorvelix.bigbang.ui.activity.HomeActivity
import com.lorvelix.bigbang.ui.activity.login.AvatarActivity
import com.lorvelix.bigbang.ui.view.CustomTitleView
import com.lorvelix.bigbang.utils.ImageSelectorUtil
import com.lorvelix.stubs.media.MediaStoreProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Pictures from the phone's gallery through AlbumActivity, the cropper and the full-screen viewer. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class ImagePickerJobsTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The gallery of a phone: ten pictures in DCIM/Camera, the newest first. */
    @Before
    fun gallery() {
        TestAccount.loggedOut()
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
        // Real files are written under external storage, and the MediaStore rows hold only each
        // path and time. The picker must therefore read these files to get sizes and pixels.
        val dir = File(Environment.getExternalStorageDirectory(), "DCIM/Camera").apply { mkdirs() }
        for (i in 1..10) {
            val file = File(dir, "IMG_$i.png")
            // Picture i is 400+i pixels wide (IMG_1 is 401, IMG_10 is 410) and has its own red
            // level. The send test relies on every camera picture being wider than 400.
            val bitmap = Bitmap.createBitmap(400 + i, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(20 * i, 80, 160)) }
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            // DATE_ADDED is 1000+i, so IMG_10 (1010) is the newest and comes first in every list.
            app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                ContentValues().apply { put(MediaStore.Images.Media.DATA, file.path); put(MediaStore.Images.Media.DATE_ADDED, 1000L + i) })
        }
    }

    @Test
    fun ownPictureIsPickedAndCroppedForTheAvatar() {
        // A random nine-digit suffix after "13" gives every run a new mobile number to cache as
        // logged in.
        TestAccount.cacheLoggedIn("13" + (100000000..999999999).random(), "Cora")
        val shots = File(Environment.getExternalStorageDirectory(), "Pictures/Screenshots").apply { mkdirs() }
        for (i in 1..2) {
            val file = File(shots, "SHOT_$i.png")
            file.outputStream().use { Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            // DATE_ADDED 1 and 2 make both screenshots older than every camera picture, so they
            // come last in the all-pictures folder.
            app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                ContentValues().apply { put(MediaStore.Images.Media.DATA, file.path); put(MediaStore.Images.Media.DATE_ADDED, i.toLong()) })
        }
        val home = launch() as HomeActivity
        tap(home.findViewById(R.id.home_tab_mine))
        tap(home.findViewById(R.id.edit_profile))
        val info = next()!!
        tap(info.findViewById(R.id.profile_item_avatar))
        val avatars = next() as AvatarActivity
        // The first row of the avatar list opens the gallery instead of offering a ready-made
        // avatar.
        tap(avatars.findViewById<RecyclerView>(R.id.intro_recycler_view).getChildAt(0))
        val album = next() as AlbumActivity
        // The all-pictures folder holds 12, the ten camera pictures plus two screenshots. Then
        // come DCIM/Camera with 10 and Screenshots with 2, which is why folder row 2 is
        // Screenshots below.
        assertEquals(listOf(12, 10, 2), album.mFolders.map { it.images.size }) // all pictures, then each folder
        assertEquals("IMG_10.png", album.mFolders[0].images[0].name)
        // the folder list opens from the title, and the screenshots are picked from it
        val title = album.findViewById<CustomTitleView>(R.id.album_title_layout)
        tap(title.centerText())
        val folders = album.findViewById<RecyclerView>(R.id.album_recycler_view_folder)
        assertTrue(folders.isShown)
        tap(folders.getChildAt(2))
        assertEquals("Screenshots", title.centerText().text.toString())
        // SHOT_2 (DATE_ADDED 2) is newer than SHOT_1 (DATE_ADDED 1), so it comes first.
        assertEquals(listOf("SHOT_2.png", "SHOT_1.png"), album.mImageAdapter.mData.map { it.name })
        tap(album.findViewById<RecyclerView>(R.id.album_recycler_view).getChildAt(0))
        val crop = next() as CaptureImageActivity
        // Picking one picture passes it straight to the cropper and closes the album, with no
        // confirming step.
        assertTrue(album.isFinishing)
        // Confirming the crop closes the cropper and returns to AvatarActivity, whose title button
        // then hands back the result.
        tap(crop.findViewById(R.id.right))
        assertTrue(crop.isFinishing)

        tap(avatars.findViewById<CustomTitleView>(R.id.title_layout).rightText())
        // The avatar screen returns the cropped file's path under "mData". The file is expected in
        // a directory named "capture".
        val chosen = shadowOf(avatars).resultIntent.getStringExtra("mData")!!
        assertTrue(chosen, File(chosen).parent!!.endsWith("capture"))
        // inJustDecodeBounds reads only the width and height, without decoding pixels. A square
        // result shows the crop window's shape even though the screenshot and camera sizes differ.
        val size = BitmapFactory.Options().apply { inJustDecodeBounds = true }.also { BitmapFactory.decodeFile(chosen, it) }
        assertTrue(size.outWidth > 0 && size.outWidth == size.outHeight) // the round window's square
    }

    @Test
    fun chosenPicturesCountUpToTheLimitArePreviewedFullScreenAndPosted() {
        TestAccount.cacheLoggedIn("13" + (100000000..999999999).random(), "Dan")
        val home = launch()
        var posted: Any? = null
        EventDispatcher.getInstance().observerForever("event_image_test_send", object : EventDispatcher.ObserverListener {
            override fun callback(event: String?, obj: Any?) { posted = obj }
        })
        // The album opens with a limit of 9, sending on and an event name. The observer registered
        // above receives the chosen list under that name when the user sends.
        ImageSelectorUtil.getImageWithCount(home, AlbumModel().setEvent("event_image_test_send").setMaxCount(9).setSend(true))
        val album = next() as AlbumActivity
        val grid = album.findViewById<RecyclerView>(R.id.album_recycler_view)
        // Ten taps against a limit of 9: the tenth is refused with the limit toast, so 9 stay
        // selected.
        for (i in 0 until 10) tap(grid.getChildAt(i))
        assertEquals(String.format(app.getString(R.string.tip_select_image_max), 9), ShadowToast.getTextOfLatestToast())
        assertEquals(9, album.mImageAdapter.getSelectData().size)
        // Unselecting row 0 (IMG_10) leaves 8, and the send button's label shows that count.
        tap(grid.getChildAt(0)) // the first one out again
        assertEquals(String.format(app.getString(R.string.txt_image_send_count), 8), album.findViewById<TextView>(R.id.album_tv_send).text)

        tap(album.findViewById(R.id.album_tv_preview))
        val browse = next() as BrowseActivity
        // The preview pages through the 8 selected pictures only, not the whole folder.
        assertEquals(8, browse.findViewById<ViewPager>(R.id.vp_browser).adapter!!.count)
        browse.finish()

        // With original turned on before sending, each sent ImageInfo is expected to carry
        // original, a width above 400 and a non-zero size.
        tap(album.findViewById(R.id.album_tv_original))
        tap(album.findViewById(R.id.album_fl_send))
        // Sending reaches the observer through the event bus, so the queued work has to run before
        // posted is read.
        settle()
        @Suppress("UNCHECKED_CAST") val sent = posted as List<ImageInfo>
        // After IMG_10 was removed, the selection starts with rows 1 and 2, IMG_9 and IMG_8, in
        // the order they were tapped.
        assertEquals(listOf("IMG_9.png", "IMG_8.png"), sent.take(2).map { it.name })
        assertTrue(sent.all { it.original && it.width > 400 && it.size > 0 })
        assertTrue(album.isFinishing)
    }
}

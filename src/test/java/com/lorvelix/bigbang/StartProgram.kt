/*
 * Starts the app under Robolectric as the manifest's launcher would, and gives the other tests
 * helpers to drive it. launch follows every activity the app starts, and settle advances the main
 * looper's clock. tap, hold, back and draw act as a user would, while texts and toast read what is
 * shown. open keeps each activity's controller in a weak map, so back can later take a finishing
 * screen through pause, stop and destroy.
 */
package com.lorvelix.bigbang

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The program's start (scripts/start.sh), not a test of the normal run: the Application and the
 * launcher activity of the manifest, as Android starts them, each activity it hands on to in turn;
 * then the texts on the screen are printed and a screenshot is written to target/start/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartProgram {

    @Test
    fun start() {
        val screen = launch()
        println("== ${screen.javaClass.simpleName}")
        texts(screen.window.decorView).forEach { println(it) }
        val decor = screen.window.decorView
        // Under NATIVE graphics, draw paints real pixels, and the decor view was laid out by
        // setup(), so its size is the screen's.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val out = File("target/start/screen.png")
        // mkdirs lets the first run create target/start, and a folder that already exists is left
        // as it is.
        out.parentFile.mkdirs()
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: ${out.absolutePath}")
    }

    companion object {
        /** Starts the launcher and follows the activities it starts; returns the one in front. */
        fun launch(): Activity {
            val app = RuntimeEnvironment.getApplication()
            var screen = open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
            // Each started activity is opened in turn, and the loop returns the last one when
            // next() finds none left.
            while (true) screen = next() ?: return screen
        }

        /** Opens the activity the app started last, if any, as Android would; null when none. */
        fun next(): Activity? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.let { open(it) }

        private fun open(intent: Intent): Activity {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<Activity>
            val controller = Robolectric.buildActivity(cls, intent).setup()
            // The controller is kept so that back() can finish its lifecycle later, and the weak
            // keys let activities that nobody holds be collected.
            controllers[controller.get()] = controller
            settle()
            return controller.get()
        }

        private val controllers = java.util.WeakHashMap<Activity, org.robolectric.android.controller.ActivityController<*>>()

        /** The back key on [screen]; a screen that finishes goes on to be destroyed, as Android does. */
        fun back(screen: Activity) {
            screen.onBackPressed()
            settle()
            // Only a finishing screen is taken down, and one that stays open keeps its controller.
            if (screen.isFinishing) controllers.remove(screen)?.pause()?.stop()?.destroy()
            settle()
        }

        /** A finger's tap on the view (press and release), then the app's reply. */
        fun tap(view: View) {
            val t = SystemClock.uptimeMillis()
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
            // Both events share one down time, with the up 50 ms later at (1,1) inside the view,
            // so it counts as a quick tap rather than a long press.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
            settle()
        }

        /** A finger held on the view until it counts as a long press, then lifted. */
        fun hold(view: View) {
            val t = SystemClock.uptimeMillis()
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
            // settle() advances about 12 s between down and up, well past the long-press timeout,
            // so the up event's time is read afterwards.
            settle()
            view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1f, 1f, 0))
            settle()
        }

        /** Lets the app's timers run and its network replies arrive (about 12 s of app time). */
        fun settle() {
            // Each round makes a real 20 ms sleep for work on other threads and then runs 200 ms
            // of looper time, so 60 rounds make 12 s in all.
            repeat(60) {
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            }
        }

        /** The screen's frames drawn, each followed by the app's reply, until [ready] (at most ten): a view that loads as it is drawn. */
        fun draw(screen: Activity, ready: () -> Boolean) {
            val decor = screen.window.decorView
            val frame = Canvas(Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888))
            // ready is checked before each frame, so a screen that is ready at once is never
            // drawn.
            repeat(10) { if (!ready()) { decor.draw(frame); settle() } }
        }

        /** The text of the app's latest toast (its own layout's tv_toast), if any. */
        fun toast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_toast)?.text?.toString()

        /**
         * The tree is walked depth first in child order, hidden views are skipped together with
         * their children, and blank texts are dropped.
         */
        fun texts(view: View): List<String> = when {
            !view.isShown -> emptyList()
            view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
    }
}

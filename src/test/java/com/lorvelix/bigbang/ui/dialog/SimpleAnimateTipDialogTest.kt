/*
 * Shows a SimpleAnimateTipDialog with no frames and a 6000 ms stay on a plain FragmentActivity,
 * then checks it twice in real time: at about 4.5 s the frame widget is gone and the dialog is
 * still held, and by about 8.5 s the dialog reference is cleared.
 */
package com.lorvelix.bigbang.ui.dialog

import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The room's tip dialog: the stay that duration() gives, and no frame view for a tip without frames. */
@RunWith(RobolectricTestRunner::class)
class SimpleAnimateTipDialogTest {

    /** Lets the dialog's timers (on real time) run for about the given milliseconds. */
    private fun runFor(ms: Long) {
        val end = System.currentTimeMillis() + ms
        // Loops until the wall clock passes the end, sleeping 20 ms and then idling the main
        // looper, so it can overrun by one step.
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun aTipWithoutFramesShowsNoFrameViewAndStaysForTheGivenDuration() {
        val screen = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val tip = SimpleAnimateTipDialog(screen, null, "tip").duration(6000)
        tip.initDialog()
        tip.show()
        // 4500 ms is still inside the 6000 ms stay.
        runFor(4500)
        assertEquals(View.GONE, tip.mAnimateWidget!!.visibility)
        assertNotNull(tip.mDialog)
        // 4500 + 4000 = 8500 ms, well past 6000, which leaves room for the dismissal to run.
        runFor(4000)
        assertNull(tip.mDialog)
    }
}

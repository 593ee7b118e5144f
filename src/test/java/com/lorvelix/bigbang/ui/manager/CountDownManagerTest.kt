package com.lorvelix.bigbang.ui.manager

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The SMS code's 60 s countdown: one tick a second, then idle again at 60. */
@RunWith(RobolectricTestRunner::class)
class CountDownManagerTest {

    @Test
    fun countsDownOncePerSecondThenRestsAt60() {
        val ticks = mutableListOf<Int>()
        val listener = object : CountDownManager.CountDownListener {
            override fun backCountDown(countDownTime: Int) {
                ticks.add(countDownTime)
            }
        }
        assertEquals(60, CountDownManager.instance.getCountDown(listener))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(59), ticks)

        // a running countdown is not restarted: the new caller gets the current count
        assertEquals(59, CountDownManager.instance.getCountDown(listener))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertEquals((59 downTo 0).toList() + 60, ticks)
        assertEquals(60, CountDownManager.mDownTime)
    }
}

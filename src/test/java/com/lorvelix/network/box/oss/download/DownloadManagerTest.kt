package com.lorvelix.network.box.oss.download

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The download queue that the file downloads go through: more tasks than its threads wait their turn. */
@RunWith(RobolectricTestRunner::class)
class DownloadManagerTest {

    @Test
    fun downloadsBeyondThePoolsThreadsWaitTheirTurn() {
        val gate = CountDownLatch(1)
        val done = CountDownLatch(8)
        repeat(8) { n ->
            DownloadManager.getInstance().addDownloadTask(object : BasePriorityTask() {
                init {
                    mDownloadUrl = "https://files.example/$n"
                }
                override fun run() {
                    gate.await()
                    done.countDown()
                }
            })
        }
        gate.countDown()
        done.await(5, TimeUnit.SECONDS)
        assertEquals(0, done.count)
    }
}

package com.iqiyi.cola.onetime

import android.app.Application
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import standin.StandInServers
import java.io.File

/**
 * OneTime's log upload, initialised as GameSyncService does: a log file sent as a OneTimeRequest reaches
 * /v1/app/addLog on the OneTime log host with the common params, the event type and the sign.
 * (The text requests the app sends first dump the device's logcat, a device tool this JVM has not.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OneTimeLogUploadTest {

    @get:Rule
    val servers = StandInServers()

    @Test
    fun aLogFileIsUploadedWithTheUserAndEventAndSigned() {
        val app: Application = RuntimeEnvironment.getApplication()
        OneTime.setTestMode(false)
        OneTime.init(app, "1001", phone = "13800000000", deviceId = "dev-1", extraParams = mapOf("version" to "1.3.1"))
        val log = File(app.cacheDir, "2026-12-15").apply { writeText("E/GameController: game process not alive\n") }

        OneTimeRequest.FileRequest(103, log).send()

        val end = System.currentTimeMillis() + 15_000
        while (servers.https.logs.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        val got = servers.https.logs.single()
        assertEquals("1001", got["userId"])
        assertEquals("dev-1", got["deviceId"])
        assertEquals("1.3.1", got["version"])
        assertEquals("103", got["eventType"])
        assertEquals("log", got["content"])
        assertFalse((got["sign"] as String?).isNullOrEmpty())
        assertEquals("2026-12-15", got["fileLog.fileName"])
        assertEquals(log.length().toInt(), got["fileLog.size"])
    }

    /** The file request is signed and built on the io scheduler, as a text request is, not on the caller's thread. */
    @Test
    fun aLogFileIsPreparedOnTheIoScheduler() {
        val io = TestScheduler()
        RxJavaPlugins.setIoSchedulerHandler { io }
        try {
            val app: Application = RuntimeEnvironment.getApplication()
            OneTime.init(app, "1001", phone = "", deviceId = "dev-1", extraParams = mapOf())
            OneTimeRequest.FileRequest(103, File(app.cacheDir, "log").apply { writeText("x\n") }).send()
            Thread.sleep(2_000)
            assertTrue(servers.https.logs.isEmpty())
            io.triggerActions()
            val end = System.currentTimeMillis() + 15_000
            while (servers.https.logs.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(50)
            assertEquals("103", servers.https.logs.single()["eventType"])
        } finally {
            RxJavaPlugins.reset()
        }
    }
}

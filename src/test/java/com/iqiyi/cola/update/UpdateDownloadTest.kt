package com.iqiyi.cola.update

import android.app.Application
import android.os.Looper
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import standin.AppApiServer
import standin.StandInServers
import java.io.File

/**
 * The update download job: UpdateDownloader (as ForceUpdateDialog starts it, RXDOWNLOAD) fetches the new APK
 * from the URL the version check gave, into the cache dir, reporting progress and then success; a URL the
 * server does not have ends in the failure callback.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@LooperMode(LooperMode.Mode.PAUSED)
class UpdateDownloadTest {

    @get:Rule
    val servers = StandInServers()

    private val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * The bytes cycle through 0..250, so a truncated or shifted copy fails assertArrayEquals.
     */
    private val apk = ByteArray(50_000) { (it % 251).toByte() }
    private val events = mutableListOf<String>()
    private var progress = mutableListOf<String>()

    private fun download(url: String) {
        // Only this path is routed, which is why the none.apk URL in the second test fails.
        servers.https.route("/app/cola-2.0.0.apk") { AppApiServer.Reply(200, apk, "application/vnd.android.package-archive") }
        UpdateDownloader.getInstance(app).download("2.0.0", url, UpdateDownloader.DownloadType.RXDOWNLOAD,
            { events += "begin" },
            { progress += it.percent() },
            { completedBefore -> events += "success $completedBefore" },
            { events += "failure" })
        val end = System.currentTimeMillis() + 15_000
        // The loop stops at the first success or failure entry. If neither arrives in 15 s, the
        // loop gives up and the test's assertions then fail.
        while (events.none { it.startsWith("success") || it == "failure" } && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun newVersionApkIsDownloadedWithProgress() {
        download("https://api.gameservice.example/app/cola-2.0.0.apk")

        // Only the success entry is recorded, with its flag false.
        assertEquals(listOf("success false"), events)
        assertEquals("100.00%", progress.last())
        assertArrayEquals(apk, File(app.externalCacheDir, "update.apk").readBytes())
    }

    @Test
    fun missingApkEndsInFailure() {
        download("https://api.gameservice.example/app/none.apk")

        assertEquals(listOf("failure"), events)
        // Progress was still reported before the failure.
        assertTrue(progress.isNotEmpty())
    }
}

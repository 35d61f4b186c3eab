package com.iqiyi.cola.tinker

import android.app.Application
import android.content.Context
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.host.ShadowServiceBinding
import com.iqiyi.cola.tinker.patch.PatchDownloader
import com.iqiyi.hotfix.patchdownloader.DownloadCallback
import com.iqiyi.hotfix.patchrequester.PatchRequestResult
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import standin.StandInServers
import java.io.File

/**
 * The hotfix job: the Tinker application delegate installs HotFix at start (BaseApplication.onBaseContextAttached
 * -> TinkerManager.installTinker) and asks the patch server for the app's patches under the start's time
 * (TinkerManager.logEvent); the newest one is downloaded, checked against its MD5 and recorded, against the patch
 * stand-in on api.patch-service.example of the start's whole back end, up before the Application is made.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HotfixPatchTest {

    @get:Rule
    val servers = StandInServers.whole()

    /** Waits for a condition, running what the download posts to the main thread meanwhile. */
    private fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Above every version used earlier in this JVM (PatchTask only downloads newer versions). */
    private fun freshVersion() = ((System.currentTimeMillis() / 1000) % 1_000_000_000).toString()

    @Test
    @Config(application = QYGameApp::class, shadows = [ShadowServiceBinding::class])
    @LazyApplication(LazyApplication.LazyLoad.ON)
    fun patchPublishedBeforeTheStartIsDownloadedVerifiedAndRecorded() {
        // The app's key (app_k): the build's APK carries no Walle channel, so it is ChannelUtil's default.
        val channel = "2018500652df003208bc72a9118d302e"
        val content = ByteArray(2048) { (it * 7).toByte() }
        val version = freshVersion()
        servers.https.publishPatch(channel, "old", "1", ByteArray(10))
        val patch = servers.https.publishPatch(channel, "p$version", version, content)

        // The start: the manifest's QYGameApp is made, as Android does for the launcher.
        val app = RuntimeEnvironment.getApplication()
        val prefs = app.getSharedPreferences("qyhotfix", Context.MODE_PRIVATE)
        await { prefs.getString("patchV", "") == version }

        assertEquals(version, prefs.getString("patchV", ""))
        assertEquals("p$version", prefs.getString("patchId", ""))
        assertArrayEquals(content, File(app.filesDir, "patch${prefs.getString("timestamp", "")}.zip").readBytes())
        assertEquals(1L, patch.downloads.get())
        assertEquals(0L, servers.https.patches.getValue("old").downloads.get())
    }

    @Test
    fun downloadWhoseMd5DoesNotMatchIsDeletedAndNotReported() {
        val app = RuntimeEnvironment.getApplication()
        val patch = servers.https.publishPatch("any", "p9", "9", ByteArray(100) { 1 })
        patch.content = ByteArray(100) { 2 } // changed after its MD5 was published
        val request = PatchRequestResult("p9", "9", patch.md5,
                "https://api.patch-service.example/hotfix/patch?id=p9")
        var succeeded = false

        PatchDownloader(app).downloadPatch("9", request, object : DownloadCallback {
            override fun onSuccess(filePath: String) { succeeded = true }
            override fun onFailure(throwable: Throwable) {}
        })
        await { patch.downloads.get() == 1L }
        val settle = System.currentTimeMillis() + 1500 // the file is written, then checked on the main thread
        await { System.currentTimeMillis() > settle }

        assertEquals(1L, patch.downloads.get())
        assertFalse(succeeded)
        assertFalse(File(app.filesDir, "patch9.zip").exists())
    }
}

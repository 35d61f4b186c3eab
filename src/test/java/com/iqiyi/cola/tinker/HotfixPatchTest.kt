package com.iqiyi.cola.tinker

import android.app.Application
import android.content.Context
import android.content.Intent
import com.iqiyi.cola.BaseApplication
import com.iqiyi.cola.tinker.patch.PatchDownloader
import com.iqiyi.cola.tinker.util.TinkerManager
import com.iqiyi.cola.util2.ChannelUtil
import com.iqiyi.hotfix.patchdownloader.DownloadCallback
import com.iqiyi.hotfix.patchrequester.PatchRequestResult
import com.tencent.tinker.loader.shareutil.ShareConstants
import com.tencent.tinker.loader.shareutil.ShareIntentUtil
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
import standin.StandInServers
import java.io.File

/**
 * The hotfix job: the Tinker application delegate installs HotFix at start (BaseApplication.onBaseContextAttached
 * -> TinkerManager.installTinker) and asks the patch server for the app's patches under the start's time
 * (TinkerManager.logEvent); the newest one is downloaded, checked against its MD5 and recorded, against the patch
 * stand-in on api.patch-service.example.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HotfixPatchTest {

    @get:Rule
    val servers = StandInServers()

    // The result intent is what Tinker's loader hands the delegate when no patch is installed yet.
    private class AppLike(app: Application, started: Long) : BaseApplication(app, ShareConstants.TINKER_ENABLE_ALL, false,
            0L, started,
            Intent().also { ShareIntentUtil.setIntentReturnCode(it, ShareConstants.ERROR_LOAD_PATCH_INFO_NOT_EXIST) }) {
        override fun initApplicationLogic() {}
    }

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
    fun newestPublishedPatchIsDownloadedVerifiedAndRecorded() {
        val app = RuntimeEnvironment.getApplication()
        val content = ByteArray(2048) { (it * 7).toByte() }
        val version = freshVersion()
        val channel = ChannelUtil.getChannel(app)
        servers.https.publishPatch(channel, "old", "1", ByteArray(10))
        val patch = servers.https.publishPatch(channel, "p$version", version, content)

        val started = System.currentTimeMillis()
        AppLike(app, started).onBaseContextAttached(app)
        val holder = TinkerManager.getApplicationLike().application

        val file = File(holder.filesDir, "patch$started.zip")
        val prefs = holder.getSharedPreferences("qyhotfix", Context.MODE_PRIVATE)
        await { prefs.getString("patchV", "") == version }

        assertEquals(version, prefs.getString("patchV", ""))
        assertEquals("p$version", prefs.getString("patchId", ""))
        assertEquals("$started", prefs.getString("timestamp", ""))
        assertArrayEquals(content, file.readBytes())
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

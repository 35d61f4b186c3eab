/*
 * Checks the log files end to end: each test initialises Logger on the Robolectric application,
 * logs some lines, then exports through Logger.exportLogs and reads the file it yields. The export
 * helper runs the main looper until the subscription delivers a LogFile or 15 s pass.
 */
package com.iqiyi.cola.log

import android.app.Application
import android.os.Looper
import android.util.Log
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The app's log files: Logger initialised as GameAppBase does, lines logged as the app logs them, then exported
 * as the feedback screen does: the day's file under the cache `Logs` folder holds the device log dump (logcat,
 * the device stand-in `stubs/bin/logcat` on PATH) and after it the logged lines.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LogFilesTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun loggedLinesLandInTheDayFileUnderCacheLogs() {
        Logger.init(app)
        Logger.info("GameController", "game process started")
        Logger.error("ChatClient", "IM 登录失败")

        val file = export()

        // The folder falls back to the internal cache when there is no external cache dir.
        assertEquals(File(app.externalCacheDir ?: app.cacheDir, "Logs"), file.parentFile)
        assertEquals(SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date()), file.name)
        val text = file.readText()
        assertTrue(text.startsWith("--------- beginning of main"))
        // Only the text after the separator line holds the logged lines; blank lines are dropped
        // before counting.
        val logged = text.substringAfter("=====================================\n").lines().filter { it.isNotEmpty() }
        assertEquals(2, logged.size)
        // Only the line's end is checked: tag, colon, message, then " null".
        assertTrue(logged[0].endsWith("GameController:game process started null"))
        assertTrue(logged[1].endsWith("ChatClient:IM 登录失败 null"))
    }

    @Test
    fun debugLinesAreKeptOnlyWhenTheColaLogTagAllowsThem() {
        Logger.init(app)
        Logger.debug("MatchPresenter", "hidden")
        // Debug lines pass only while COLA_LOG is loggable at DEBUG, so "hidden" is dropped and
        // "shown" kept.
        ShadowLog.setLoggable("COLA_LOG", Log.DEBUG)
        Logger.d("MatchPresenter", "shown")

        val text = export().readText()

        assertFalse(text.contains("hidden"))
        assertTrue(text.contains("MatchPresenter:shown"))
    }

    private fun export(): File {
        var exported: LogFile? = null
        val subscription = Logger.exportLogs().subscribe({ exported = it }, { throw AssertionError(it) })
        val end = System.currentTimeMillis() + 15_000
        // The export completes asynchronously, so the loop idles the main looper for any
        // main-thread delivery, polling every 20 ms.
        while (exported == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        subscription.dispose()
        assertNotNull(exported)
        return exported!!.file!!
    }
}

package com.iqiyi.cola.user

import android.os.Looper
import android.widget.EditText
import com.iqiyi.cola.R
import com.iqiyi.cola.host.SignedInApp
import com.iqiyi.cola.log.Logger
import com.iqiyi.net.ApiConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import standin.StandInServers
import java.io.File
import java.time.Duration
import java.util.zip.ZipFile

/**
 * Feedback (UserFeedBackActivity): the typed text is sent to /v1/app/userFeedback with the app's exported log
 * (the device log dump, from the logcat stand-in `stubs/bin/logcat` on PATH, then the logged lines) zipped as
 * "feedbackLog"; the screen thanks the user and closes.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SignedInApp::class)
class FeedbackSendTest {

    @get:Rule
    val servers = StandInServers()

    @Test
    fun feedbackIsPostedWithTheZippedLogs() {
        ApiConfig.baseUrl = "https://api.gameservice.example"
        val controller = Robolectric.buildActivity(UserFeedBackActivity::class.java)
        controller.get().setTheme(R.style.AppTheme)
        val screen = controller.setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        Logger.info("GameController", "the game froze")

        screen.findViewById<EditText>(R.id.feed_back_content).setText("the game froze on start")
        screen.findViewById<android.view.View>(R.id.feed_back_send).performClick()
        val end = System.currentTimeMillis() + 15_000
        // The loop ends when any toast appears or after 15 s. The real sleeps give the upload's
        // background work time to run.
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }

        val posted = servers.https.feedbacks.single()
        assertEquals("the game froze on start", posted["feedbackText"])
        assertEquals("feed_back.zip", posted["fileName"])
        val zip = File(screen.getExternalFilesDir(null), "feed_back.zip")
        // The posted size is the byte length of the zip on disk.
        assertEquals(zip.length().toInt(), posted["size"])
        ZipFile(zip).use { z ->
            val log = z.entries().toList().single()
            assertTrue(z.getInputStream(log).reader().readText().contains("GameController:the game froze"))
        }
        assertEquals(screen.getString(R.string.thanks_feedback), ShadowToast.getTextOfLatestToast())
        // Three seconds of looper time covers the delay before the screen closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aFullFeedbackTakesATypedReplacementOfItsSelection() {
        val controller = Robolectric.buildActivity(UserFeedBackActivity::class.java)
        controller.get().setTheme(R.style.AppTheme)
        val screen = controller.setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val content = screen.findViewById<EditText>(R.id.feed_back_content)
        // 250 Chinese characters count 500, the limit; the last one is selected and typed over.
        content.setText("好".repeat(250))
        // Replaces the last character only, so the length stays at 250 characters (500 counted)
        // and the replacement is accepted.
        content.text.replace(249, 250, "坏")
        assertEquals("好".repeat(249) + "坏", content.text.toString())
    }
}

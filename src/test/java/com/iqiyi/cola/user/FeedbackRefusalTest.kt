package com.iqiyi.cola.user

import android.os.Looper
import android.view.View
import android.widget.EditText
import com.iqiyi.cola.R
import com.iqiyi.cola.host.SignedInApp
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
import standin.StandInServers
import java.time.Duration

/**
 * Feedback (UserFeedBackActivity): with no text typed, "发送" sends nothing and the screen stays idle.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SignedInApp::class)
class FeedbackRefusalTest {

    @get:Rule
    val servers = StandInServers()

    @Test
    fun emptyFeedbackIsNotSent() {
        ApiConfig.baseUrl = "https://api.gameservice.example"
        val controller = Robolectric.buildActivity(UserFeedBackActivity::class.java)
        // The theme is set before setup() so the screen inflates under AppTheme.
        controller.get().setTheme(R.style.AppTheme)
        val screen = controller.setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("", screen.findViewById<EditText>(R.id.feed_back_content).text.toString())
        screen.findViewById<View>(R.id.feed_back_send).performClick()
        // Moves the looper on 500 ms, so work the click posts with a short delay still runs before
        // the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

        assertEquals(View.GONE, screen.findViewById<View>(R.id.feed_loading).visibility)
        assertTrue(servers.https.feedbacks.isEmpty())
    }
}

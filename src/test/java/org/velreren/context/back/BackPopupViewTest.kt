/*
 * Builds a BackPopupView on an Activity's decor view, shows it, and checks through the latest
 * popup window's content view that its text, logo, guide, back and close buttons and dismiss
 * behave as set. Everything runs in one test, so each step starts from the state the step before
 * left.
 */
package org.velreren.context.back

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.velreren.context.res.ResourceIds
import java.time.Duration

/**
 * The back-to-source popup: shown at the bottom left of the page with the source's text and logo; its back and
 * close buttons reach their listeners; the guide slides in and hides itself again; dismiss closes it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BackPopupViewTest {

    @Test
    fun popupShowsTheSourceAndAnswersBackAndClose() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val popup = BackPopupView(activity.window.decorView)
        val clicks = mutableListOf<String>()
        popup.setContent("Back to WeChat")
        popup.setLogoUrl("https://img.example/wechat.png")
        popup.setBackListener { clicks += "back" }
        popup.setCloseListener { clicks += "close" }

        popup.show(0, 120)

        assertTrue(popup.isShowing)
        // The application shadow returns the popup window shown last, whose content view holds
        // every child checked below.
        val content = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        val text = content.findViewById<TextView>(ResourceIds.ViewIds.popup_content)
        assertEquals("Back to WeChat", text.text.toString())
        val logo = content.findViewById<View>(ResourceIds.ViewIds.popup_logo)
        assertEquals(View.VISIBLE, logo.visibility)
        // The logo view's tag is expected to hold the URL given to setLogoUrl.
        assertEquals("https://img.example/wechat.png", logo.tag)
        val guide = content.findViewById<View>(ResourceIds.ViewIds.popup_guide)
        assertEquals(View.GONE, guide.visibility)

        popup.showGuide()
        assertEquals(View.VISIBLE, guide.visibility)
        // Idling the main looper over 3 s runs whatever delayed hide showGuide posted, after which
        // the guide is gone again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(View.GONE, guide.visibility)

        content.findViewById<View>(ResourceIds.ViewIds.popup_back).performClick()
        content.findViewById<View>(ResourceIds.ViewIds.popup_close).performClick()
        assertEquals(listOf("back", "close"), clicks)

        // An empty string hides the content text view rather than showing blank text.
        popup.setContent("")
        assertEquals(View.GONE, text.visibility)
        popup.dismiss()
        assertFalse(popup.isShowing)
    }
}

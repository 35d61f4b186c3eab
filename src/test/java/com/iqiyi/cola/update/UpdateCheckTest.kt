package com.iqiyi.cola.update

import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.KeyEvent
import android.widget.TextView
import com.iqiyi.cola.R
import com.iqiyi.cola.dialog.DialogManager
import com.iqiyi.cola.log.Logger
import com.iqiyi.net.ApiConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import java.time.Duration
import standin.StandInServers
import standin.UpdateRoutes

/**
 * The update check: UpdateChecker asks the app API for the newest version; a newer one is queued through
 * DialogManager and shows the update dialog with its change lines; a forced update can't be dismissed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
@LooperMode(LooperMode.Mode.PAUSED)
class UpdateCheckTest {

    @get:Rule
    val servers = StandInServers()
    /**
     * Records every version check it answers, so each test can assert exactly one request was
     * made.
     */
    private val routes = UpdateRoutes()

    private fun check(): AppCompatActivity {
        Logger.init(RuntimeEnvironment.application)
        routes.install(servers.https)
        ApiConfig.baseUrl = "https://api.gameservice.example"
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme is set on the not yet created activity, so setup() inflates its views under
        // AppTheme.
        controller.get().setTheme(R.style.AppTheme)
        val activity = controller.setup().get()
        // Started before UpdateChecker.check, so the request the checker queues has a running
        // DialogManager to take it.
        DialogManager.start()
        UpdateChecker.check(activity)
        return activity
    }

    /**
     * Polls for up to ms of real time and returns null on timeout instead of failing. Each turn
     * moves the looper clock 100 ms, so the 500 ms delay has passed after about 5 turns, which
     * takes roughly 100 ms of real time.
     */
    private fun waitFor(activity: AppCompatActivity, tag: String, ms: Long = 5_000): Fragment? {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            // DialogManager shows a dialog 500 ms after taking its request, so the clock is moved on too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            activity.supportFragmentManager.findFragmentByTag(tag)?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    /**
     * DialogManager is shared across tests, so it is reset after each one.
     */
    @After
    fun stop() = DialogManager.reset()

    @Test
    fun forcedUpdateShowsAndCannotBeDismissed() {
        routes.publish("9.9.0", "https://api.gameservice.example/app/cola-9.9.0.apk", true, "新玩法", "修复问题")
        val activity = check()

        val found = waitFor(activity, "ForceUpdateDialogFragment")
        assertEquals(1, routes.checks.size)
        // The cast throws if the tag names a fragment of another type.
        val dialog = found as ForceUpdateDialog
        val view = dialog.view!!
        assertEquals("9.9.0", view.findViewById<TextView>(R.id.version_tv).text.toString())
        assertEquals(2, view.findViewById<android.widget.LinearLayout>(R.id.update_item_ll).childCount)
        assertTrue(UpdateChecker.updateShowing)

        val shown = dialog.dialog!!
        // DialogFragment hands its own cancelable flag to the dialog; outside touches and the back key are
        // what the dialog shuts off.
        assertFalse(shadowOf(shown).isCancelableOnTouchOutside)
        // Both the down and the up event are sent, so the dialog sees a complete back press.
        shown.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        shown.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shown.isShowing)
        assertTrue(dialog.isAdded)
    }

    @Test
    fun optionalUpdateCanBePostponed() {
        // Not forced, with one change line.
        routes.publish("9.9.0", "https://api.gameservice.example/app/cola-9.9.0.apk", false, "新玩法")
        val activity = check()

        val found = waitFor(activity, "NonForceUpdateDialogFragment")
        assertEquals(1, routes.checks.size)
        val dialog = found as NonForceUpdateDialog
        // The "later" button; the idle() after it runs the dismissal before the checks.
        dialog.view!!.findViewById<TextView>(R.id.update_later_tv).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isAdded)
        assertFalse(UpdateChecker.updateShowing)
    }

    @Test
    fun noNewerVersionShowsNothing() {
        // Nothing is published, so the check finds no newer version.
        val activity = check()

        // The wait is cut to 1 500 ms because the dialog is expected never to appear; the null
        // comes from the timeout.
        assertNull(waitFor(activity, "ForceUpdateDialogFragment", 1_500))
        assertNull(activity.supportFragmentManager.findFragmentByTag("NonForceUpdateDialogFragment"))
        assertEquals(1, routes.checks.size)
    }
}

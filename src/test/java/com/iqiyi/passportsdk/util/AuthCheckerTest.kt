package com.iqiyi.passportsdk.util

import android.app.Activity
import android.app.Application
import android.os.Looper
import com.iqiyi.cola.host.PassportUi
import com.iqiyi.cola.host.find
import com.iqiyi.cola.host.waitFor
import com.iqiyi.passport.api.PassportClient
import com.iqiyi.passport.api.UserInfoHelper
import com.iqiyi.passportsdk.AppLifecycleMonitor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.velreren.android.video.ui.account.dialog.GuideReLoginActivity
import standin.StandInServers

/**
 * AuthChecker, the session check when the app goes to the background: the signed-in user's info is asked again;
 * when the server has ended the session (A00001), the user is logged out and the re-login guide opens with the
 * server's message.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AuthCheckerTest {

    @get:Rule(order = 0)
    val servers = StandInServers()

    @get:Rule(order = 1)
    val ui = PassportUi(servers)

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun anExpiredSessionSeenInTheBackgroundLogsOutAndGuidesToReLogin() {
        ui.signIn("13900139095")
        ui.passport.expireCookie(UserInfoHelper.getAuthCookie())
        // Test harness: the monitor is one per JVM; screens earlier tests left started would still count in it.
        val callbacks = AppLifecycleMonitor::class.java.getDeclaredField("lifecycleCallbacks")
                .apply { isAccessible = true }.get(AppLifecycleMonitor.getInstance())
        callbacks.javaClass.getDeclaredField("count").apply { isAccessible = true }.setInt(callbacks, 0)

        // The app's only screen leaves the foreground.
        Robolectric.buildActivity(Activity::class.java).setup().pause().stop()

        waitFor("the re-login guide") { shadowOf(app).peekNextStartedActivity() != null }
        assertFalse(PassportClient.isLoggedIn())
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(GuideReLoginActivity::class.java.name, intent.component!!.className)
        Robolectric.buildActivity(GuideReLoginActivity::class.java, intent).setup()
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(find(ShadowDialog.getLatestDialog()!!.window!!.decorView, "Your sign-in has expired, please sign in again"))
    }
}

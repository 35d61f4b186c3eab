package com.iqiyi.cola.passport.sdklogin

import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.view.View
import com.iqiyi.cola.R
import com.iqiyi.cola.host.PassportUi
import com.iqiyi.cola.host.waitFor
import com.iqiyi.passport.api.PassportClient
import com.tencent.tauth.Tencent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.StandInServers

/**
 * QQ sign-in as the app runs it: the caller sets LoginResultHolder's callback and starts QQAuthActivity (or
 * QQInfoActivity for the profile); the activity signs in through the QQ SDK stand-in and hands the result back.
 * The passport login page's QQ entry does so and signs the QQ user in at the passport stand-in; a cancelled QQ
 * login leaves the user signed out.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class QQLoginTest {

    @get:Rule(order = 0)
    val servers = StandInServers()

    @get:Rule(order = 1)
    val ui = PassportUi(servers)

    /** The QQ entry of the SMS login page (action 10) tapped, and the QQAuthActivity it starts run. */
    private fun qqFromTheLoginPage() {
        val page = ui.launch(10)
        page.findViewById<View>(R.id.other_way_view).findViewWithTag<View>(1).performClick()
        val qq = shadowOf(page).nextStartedActivity
        assertEquals(QQAuthActivity::class.java.name, qq.component!!.className)
        Robolectric.buildActivity(QQAuthActivity::class.java, qq).setup()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun qqEntryOfTheLoginPageSignsTheQqUserInAndACancelledOneDoesNot() {
        val app = RuntimeEnvironment.getApplication()
        Tencent.cancelNextLogin()
        qqFromTheLoginPage()
        assertEquals(app.getString(R.string.psdk_sns_login_fail, app.getString(R.string.psdk_sns_title_qq)), ui.toastText())
        assertFalse(PassportClient.isLoggedIn())

        qqFromTheLoginPage()
        waitFor("the QQ user signed in") { PassportClient.isLoggedIn() }
        assertEquals(app.getString(R.string.psdk_sns_login_success, app.getString(R.string.psdk_sns_title_qq)), ui.toastText())
    }

    private fun run(activity: Class<out android.app.Activity>): Pair<Bundle?, Boolean> {
        var result: Bundle? = null
        var called = false
        LoginResultHolder.getInstance().callback = LoginCallback { bundle ->
            result = bundle
            called = true
        }
        val controller = Robolectric.buildActivity(activity).setup()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("the login result was never handed back", called)
        return Pair(result, controller.get().isFinishing)
    }

    @Test
    fun authActivityHandsBackOpenIdAndToken() {
        val (bundle, finishing) = run(QQAuthActivity::class.java)
        assertNotNull(bundle)
        assertFalse(bundle!!.getString("uid").isNullOrEmpty())
        assertFalse(bundle.getString("access_token").isNullOrEmpty())
        assertEquals("7776000", bundle.getString("expires_in"))
        assertTrue(finishing)
    }

    @Test
    fun sameInstallSignsInAsTheSameQqUser() {
        val first = run(QQAuthActivity::class.java).first!!.getString("uid")
        val second = run(QQAuthActivity::class.java).first!!.getString("uid")
        assertEquals(first, second)
    }
}

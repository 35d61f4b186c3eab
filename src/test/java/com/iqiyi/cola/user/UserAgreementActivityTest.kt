/*
 * Each test opens the agreement screen, taps a button and then reads the "isagree" flag from
 * shared preferences. It also checks which activity the screen started. open() idles the main
 * looper after setup so the screen's posted work has run. The refusal path goes through the
 * "AgreementDialog" fragment, and its confirm button leads to the same result as agreeing at once.
 */
package com.iqiyi.cola.user

import android.app.Application
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.view.View
import android.widget.TextView
import com.iqiyi.cola.R
import com.iqiyi.cola.login.LoginActivity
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

/**
 * The agreement screen the legacy splash opens before login: it shows the agreement text from R.raw.agreement;
 * agreeing (at once, or after refusing, in the confirm dialog) stores the "isagree" flag and opens the login.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UserAgreementActivityTest {

    private fun open(): UserAgreementActivity {
        val screen = Robolectric.buildActivity(UserAgreementActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return screen
    }

    /**
     * Mode 0 is MODE_PRIVATE; the flag reads false until it has been stored.
     */
    private fun agreed() = RuntimeEnvironment.getApplication()
        .getSharedPreferences("com.iqiyi.cola.agreement", 0).getBoolean("isagree", false)

    @Test
    fun showsTheAgreementAndAgreeingOpensTheLogin() {
        val screen = open()
        val body = screen.findViewById<TextView>(R.id.tv_body).text.toString()
        // body is the failure message, so a failing run prints the text that was shown.
        assertTrue(body, body.contains("《用户服务协议》") && body.contains("《隐私政策》"))
        assertFalse(agreed())

        screen.findViewById<View>(R.id.agree).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(agreed())
        // The started intent's component names LoginActivity.
        assertEquals(LoginActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun refusingAsksAgainAndConfirmingAgrees() {
        val screen = open()
        screen.findViewById<View>(R.id.disagree).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The cast throws if no DialogFragment carries the tag.
        val dialog = screen.supportFragmentManager.findFragmentByTag("AgreementDialog") as DialogFragment
        assertFalse(agreed())
        // Refusing alone stores nothing and keeps the screen open.
        assertFalse(screen.isFinishing)

        dialog.view!!.findViewById<View>(R.id.confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(agreed())
        assertEquals(LoginActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
    }
}

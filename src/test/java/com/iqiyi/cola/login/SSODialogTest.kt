package com.iqiyi.cola.login

import android.app.Application
import android.os.Looper
import android.widget.TextView
import com.iqiyi.cola.R
import com.iqiyi.cola.ViewIds
import com.iqiyi.cola.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The "logged in elsewhere" alert as SSODialog.show starts it: it tells the user, and its button either sends
 * MainActivity the logout action (redirectToLogin) or just closes.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SSODialogTest {

    private fun show(redirectToLogin: Boolean): SSODialog {
        val app = RuntimeEnvironment.getApplication()
        SSODialog.show(app, redirectToLogin, false)
        val intent = shadowOf(app).nextStartedActivity
        val dialog = Robolectric.buildActivity(SSODialog::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return dialog
    }

    @Test
    fun redirectingDialogSendsMainTheLogoutAction() {
        val dialog = show(redirectToLogin = true)
        assertEquals(dialog.getString(R.string.str_sso_tips), dialog.findViewById<TextView>(ViewIds.Id.dialogTitle).text.toString())

        dialog.findViewById<TextView>(ViewIds.Id.dialogNeutralButton).performClick()

        val next = shadowOf(dialog).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertEquals("com.iqiyi.cola.main.MainActivity.ACTION_LOGOUT", next.action)
        assertTrue(dialog.isFinishing)
    }

    @Test
    fun otherDialogJustCloses() {
        val dialog = show(redirectToLogin = false)
        dialog.findViewById<TextView>(ViewIds.Id.dialogNeutralButton).performClick()
        assertNull(shadowOf(dialog).nextStartedActivity)
        assertTrue(dialog.isFinishing)
    }
}

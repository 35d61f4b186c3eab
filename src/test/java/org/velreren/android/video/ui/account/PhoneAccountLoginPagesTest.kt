package org.velreren.android.video.ui.account

import android.app.Application
import android.os.Looper
import com.iqiyi.passport.api.PassportClient
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import com.iqiyi.cola.host.PassportUi
import com.iqiyi.cola.host.waitFor
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.StandInServers

/**
 * PhoneAccountActivity as LoginUiHelper.launchPhoneAccount opens it with nobody signed in, against the passport
 * stand-in: the phone + password page (action 24) signs the account in, and offers no login without a phone number.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PhoneAccountLoginPagesTest {

    @get:Rule(order = 0)
    val servers = StandInServers()

    @get:Rule(order = 1)
    val ui = PassportUi(servers)

    private val passport get() = ui.passport

    @Test
    fun phonePasswordPageLogsInAndRefusesAnEmptyPhone() {
        val account = passport.addAccount("86", "13900139031", "secret-1")
        val page = ui.launch(24)
        val phone = page.findViewById<EditText>(AccountResources.id.et_phone)
        val password = page.findViewById<EditText>(AccountResources.id.et_passwd)
        val submit = page.findViewById<TextView>(AccountResources.id.tv_submit)

        password.setText("secret-1")
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse("login offered without a phone number", submit.isEnabled)

        phone.setText("13900139031")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(submit.isEnabled)
        submit.performClick()

        waitFor("the password login") { PassportClient.isLoggedIn() }
        assertEquals(account.uid, PassportClient.getUserInfo().loginResponse.getUid())
    }
}

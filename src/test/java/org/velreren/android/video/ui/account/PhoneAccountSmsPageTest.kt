package org.velreren.android.video.ui.account

import android.app.Application
import android.os.Looper
import com.iqiyi.passport.api.PassportClient
import android.widget.EditText
import android.widget.TextView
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

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
/**
 * PhoneAccountActivity's SMS login page (action 10) as LoginUiHelper.launchPhoneAccount opens it with nobody signed in,
 * after the app's passport init (com.iqiyi.cola.passport.PassportCore.init2, which also starts the image loader the
 * page's views need): the page stays open (it closed at once while its
 * layout named psdk.view.OWV and Fresco could not start), offers no code for a short number and does for a full one;
 * a registered number is texted a code (env_check) and typing it into the code page signs the user in; offline, the
 * number's check fails with the network toast and submit offered again.
 */
class PhoneAccountSmsPageTest {

    @get:Rule(order = 0)
    val servers = StandInServers()

    @get:Rule(order = 1)
    val ui = PassportUi(servers)

    private val passport get() = ui.passport

    @Test
    fun smsPageStaysOpenAndChecksTheNumber() {
        val page = ui.launch(10)
        assertFalse("the SMS login page closed at once", page.isFinishing)
        val phone = page.findViewById<EditText>(AccountResources.id.et_phone)
        val submit = page.findViewById<TextView>(AccountResources.id.tv_submit)

        phone.setText("1390013")
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse("a code offered for a short number", submit.isEnabled)

        phone.setText("13900139061")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(submit.isEnabled)

        passport.addAccount("86", "13900139061", "pw-1")
        submit.performClick()
        waitFor("the code texted") { passport.lastCodeFor("86", "13900139061") != null }
        val code = passport.lastCodeFor("86", "13900139061")!!
        waitFor("the code page") { page.findViewById<EditText>(R.id.enter_pwd_block6) != null }
        val boxes = listOf(R.id.enter_pwd_block1, R.id.enter_pwd_block2,
            R.id.enter_pwd_block3, R.id.enter_pwd_block4,
            R.id.enter_pwd_block5, R.id.enter_pwd_block6)
        code.forEachIndexed { i, digit -> page.findViewById<EditText>(boxes[i]).setText(digit.toString()) }
        waitFor("the SMS login") { PassportClient.isLoggedIn() }
        assertTrue(passport.accountsByPhone.containsKey("86:13900139061"))
    }

    @Test
    fun offlineNumberCheckToldAndSubmitOfferedAgain() {
        val page = ui.launch(10)
        page.findViewById<EditText>(AccountResources.id.et_phone).setText("13900139062")
        shadowOf(Looper.getMainLooper()).idle()
        val submit = page.findViewById<TextView>(AccountResources.id.tv_submit)

        servers.goOffline()
        submit.performClick()
        waitFor("the network failure told") { ui.toastText() == page.getString(R.string.psdk_tips_network_fail_and_try) }
        assertTrue("submit not offered again after the failed check", submit.isEnabled)
    }
}

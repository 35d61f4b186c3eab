package org.velreren.android.video.ui.account.lite

import android.app.Application
import android.widget.EditText
import android.widget.TextView
import com.iqiyi.login.sms.LiteSmsLoginDialog
import com.iqiyi.passport.api.PassportClient
import com.iqiyi.passport.res.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import com.iqiyi.cola.host.PassportUi
import com.iqiyi.cola.host.waitFor
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.StandInServers

/**
 * The half-screen flow as LiteAccountActivity.start opens it with nobody signed in: the SMS login dialog offers
 * no code for a malformed number, and for an account's number asks the passport stand-in, which texts the code to it;
 * a wrong code shows the server's message, the texted one signs the account in and closes the half screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LiteSmsLoginTest {

    @get:Rule(order = 0)
    val servers = StandInServers()

    @get:Rule(order = 1)
    val ui = PassportUi(servers)

    private val passport get() = ui.passport

    @Test
    fun smsDialogRefusesAMalformedPhoneAndAWrongCodeThenSignsIn() {
        val account = passport.addAccount("86", "13900139041", "pw")
        val lite = ui.launchLite(1)
        val dialog = lite.supportFragmentManager.findFragmentByTag("LiteSmsLoginUI") as LiteSmsLoginDialog?
        assertNotNull("no SMS login dialog", dialog)
        val view = dialog!!.dialog!!.window!!.decorView
        val phone = view.findViewById<EditText>(R.id.et_phone)
        val next = view.findViewById<TextView>(R.id.tv_submit)

        phone.setText("1390013")
        assertFalse("a code offered for a short number", next.isEnabled)
        phone.setText("13900139041")
        assertTrue(next.isEnabled)
        next.performClick()

        waitFor("the code to be texted") { passport.lastCodeFor("86", "13900139041") != null }

        val code = view.findViewById<EditText>(R.id.et_areacode)
        val sent = passport.lastCodeFor("86", "13900139041")!!
        code.setText(if (sent == "000000") "111111" else "000000")
        waitFor("the server's message for a wrong code") {
            ui.toastText() == "验证码错误"
        }
        assertFalse(PassportClient.isLoggedIn())

        code.setText(sent)
        waitFor("the SMS login") { PassportClient.isLoggedIn() }
        assertEquals(account.uid, PassportClient.getUserInfo().loginResponse.getUid())
        waitFor("the half screen to close") { lite.isFinishing }
    }
}

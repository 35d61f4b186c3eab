package org.velreren.android.video.ui.account.lite

import android.app.Application
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.iqiyi.passport.api.PassportClient
import com.iqiyi.passport.res.R
import com.iqiyi.passport.res.PassportResources
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import com.iqiyi.cola.host.PassportUi
import com.iqiyi.cola.host.waitFor
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import standin.StandInServers

/**
 * The half-screen password login: LiteAccountActivity.start opens the SMS dialog (no carrier one-key login here, so
 * no "this phone's number" entry), whose password link opens the password dialog; it signs the account in at the
 * passport stand-in and closes the half screen, sends nothing without a password, and stays open on a wrong one.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LitePasswordLoginTest {

    @get:Rule(order = 0)
    val servers = StandInServers()

    @get:Rule(order = 1)
    val ui = PassportUi(servers)

    private val passport get() = ui.passport
    private val app get() = RuntimeEnvironment.getApplication()

    /** Opens the half screen as the app does and follows the SMS dialog's password link. */
    private fun openPasswordDialog(): Pair<LiteAccountActivity, View> {
        val lite = ui.launchLite(1)
        // The cast is to a nullable type, so a missing fragment reaches the assertion below with a
        // readable message instead of a cast error.
        val sms = lite.supportFragmentManager.findFragmentByTag("LiteSmsLoginUI") as DialogFragment?
        assertNotNull("no SMS login dialog", sms)
        val smsView = sms!!.dialog!!.window!!.decorView
        // Without a carrier one-key login, the middle entry must show some other text than the
        // login-by-mobile label.
        assertNotEquals("one-key entry offered without a carrier", app.getString(R.string.psdk_login_by_mobile),
                smsView.findViewById<TextView>(R.id.psdk_change_middle_tv).text.toString())
        smsView.findViewById<TextView>(R.id.psdk_change_left_tv).performClick()
        // The main looper is idled so the fragment transaction that adds the password dialog runs
        // before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle()
        val pwd = lite.supportFragmentManager.findFragmentByTag("LitePhonePwdLoginUI") as DialogFragment?
        assertNotNull("no password dialog", pwd)
        // The page is returned with the dialog's view so callers can wait for the page to close
        // and also fill in the dialog.
        return lite to pwd!!.dialog!!.window!!.decorView
    }

    @Test
    fun passwordDialogSignsInAndClosesTheHalfScreen() {
        val account = passport.addAccount("86", "13900139051", "secret-5")
        val (lite, view) = openPasswordDialog()
        view.findViewById<EditText>(R.id.psdk_lite_account_input).setText("13900139051")
        view.findViewById<EditText>(R.id.psdk_lite_pwd_input).setText("secret-5")
        view.findViewById<View>(R.id.psdk_lite_pwd_submit).performClick()

        waitFor("the password login") { PassportClient.isLoggedIn() }
        assertEquals(account.uid, PassportClient.getUserInfo().loginResponse.getUid())
        // The half screen closes only after the sign-in, so the wait comes after the uid check.
        waitFor("the half screen to close") { lite.isFinishing }
    }

    @Test
    fun passwordDialogSendsNothingWithoutAPasswordAndStaysOnAWrongOne() {
        passport.addAccount("86", "13900139052", "secret-6")
        val (lite, view) = openPasswordDialog()
        val phone = view.findViewById<EditText>(R.id.psdk_lite_account_input)
        val password = view.findViewById<EditText>(R.id.psdk_lite_pwd_input)
        val submit = view.findViewById<View>(R.id.psdk_lite_pwd_submit)

        phone.setText("13900139052")
        submit.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("the cookies changed without a password", passport.cookies.isEmpty())

        password.setText("wrong")
        submit.performClick()
        // The refusal is shown as a toast, so the test waits until one appears rather than
        // checking right after the click.
        waitFor("the refusal") { ShadowToast.getLatestToast() != null }
        val toast = ShadowToast.getLatestToast().view!!.findViewById<TextView>(PassportResources.Id.message)
        assertEquals(app.getString(R.string.psdk_login_failure), toast.text.toString())
        assertFalse(PassportClient.isLoggedIn())
        // A failed login leaves the half screen open so the user can try again.
        assertFalse("the half screen closed on a wrong password", lite.isFinishing)
    }
}

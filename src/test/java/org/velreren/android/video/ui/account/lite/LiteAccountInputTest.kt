package org.velreren.android.video.ui.account.lite

import android.app.Application
import android.support.v4.app.DialogFragment
import android.widget.EditText
import android.widget.TextView
import com.iqiyi.cola.host.PassportUi
import com.iqiyi.cola.host.waitFor
import com.iqiyi.login.sms.LiteSmsLoginDialog
import com.iqiyi.passport.api.PassportClient
import com.iqiyi.passport.res.R
import com.iqiyi.pui.lite.LiteAccountInputDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.StandInServers

/**
 * The half screen (LiteAccountActivity.start) after an SMS sign-in and a log out: it opens the account input dialog
 * (the last login was by SMS), which offers no code for an empty or short number, texts a code to the number typed
 * and signs in with it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LiteAccountInputTest {

    @get:Rule(order = 0)
    val servers = StandInServers()

    @get:Rule(order = 1)
    val ui = PassportUi(servers)

    private val passport get() = ui.passport

    private fun openHalfScreen(): LiteAccountActivity {
        val lite = ui.launchLite(1)
        return lite
    }

    /**
     * Both dialog windows must exist by now; the double-bang fails the test at once if the
     * fragment has no dialog yet.
     */
    private fun dialogView(d: DialogFragment) = d.dialog!!.window!!.decorView

    /** Types the number, asks for the code and types the code the stand-in texted. */
    private fun smsSignIn(lite: LiteAccountActivity, dialog: LiteSmsLoginDialog, phone: String) {
        val view = dialogView(dialog)
        val next = view.findViewById<TextView>(R.id.tv_submit)
        view.findViewById<EditText>(R.id.et_phone).setText(phone)
        assertTrue(next.isEnabled)
        // The outbox size is noted before the click, so the wait below looks for a new text and
        // not one from an earlier sign-in.
        val sent = passport.outbox.size
        next.performClick()
        waitFor("the code to be texted") { passport.outbox.size > sent }
        // There is no separate confirm step: typing the texted code is what starts the login that
        // the following waits watch for.
        view.findViewById<EditText>(R.id.et_areacode).setText(passport.lastCodeFor("86", phone))
        waitFor("the SMS login") { PassportClient.isLoggedIn() }
        waitFor("the half screen to close") { lite.isFinishing }
    }

    @Test
    fun afterAnSmsSignInAndLogOutTheAccountInputDialogSignsInAgain() {
        val account = passport.addAccount("86", "13900139102", "pw")
        // The first half screen has no earlier login to recall, so it is expected to open the SMS
        // dialog under the tag "LiteSmsLoginUI".
        val first = openHalfScreen()
        smsSignIn(first, first.supportFragmentManager.findFragmentByTag("LiteSmsLoginUI") as LiteSmsLoginDialog, "13900139102")
        PassportClient.logout()
        waitFor("the log out") { !PassportClient.isLoggedIn() }

        val lite = openHalfScreen()
        // Looked up by type among all fragments rather than by tag; null here means the remembered
        // SMS login did not change the dialog chosen.
        val input = lite.supportFragmentManager.fragments.filterIsInstance<LiteAccountInputDialog>().firstOrNull()
        assertNotNull("no account input dialog after an SMS sign-in", input)
        val view = dialogView(input!!)
        val phone = view.findViewById<EditText>(R.id.et_phone)
        val next = view.findViewById<TextView>(R.id.tv_submit)
        phone.setText("")
        assertFalse("a code offered for no number", next.isEnabled)
        phone.setText("1390013")
        assertFalse("a code offered for a short number", next.isEnabled)
        // The only text so far is the one from the first sign-in; a count above 1 would mean the
        // empty or short number still got a code.
        assertEquals("a code texted for a refused number", 1, passport.outbox.size)

        // The input dialog is handed to smsSignIn as a LiteSmsLoginDialog, so the same phone,
        // submit and code ids are used.
        smsSignIn(lite, input, "13900139102")
        assertEquals(account.uid, PassportClient.getUserInfo().loginResponse.getUid())
    }
}

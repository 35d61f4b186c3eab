/*
 * Robolectric tests drive the signed-in phone verification flow from the verify dialog through to
 * the number form. The rule pair starts the servers and then the passport UI helper built on them.
 * openEntranceFromTheDialog walks the dialog into PhoneAccountActivity, and submit fills and sends
 * the number form. Every activity a test builds goes into opened so that closePages can tear it
 * down afterwards. The main looper is idled after each UI step because clicks, text changes and
 * dialogs post their work instead of running it at once.
 */
package org.velreren.android.video.ui.account

import android.app.Application
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import com.iqiyi.cola.host.PassportUi
import com.iqiyi.cola.host.find
import com.iqiyi.cola.host.waitFor
import com.iqiyi.pui.login2.VerificationPhoneEntranceUi
import org.junit.After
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.velreren.android.video.ui.account.dialog.VerificationPhoneActivity
import org.velreren.android.video.ui.account.helper.PassportHelper
import standin.StandInServers

/**
 * Phone verification, signed in, against the passport stand-in: VerificationPhoneActivity as its starter
 * (PassportHelper.startVerificationPhoneActivity) opens it asks the user to verify the phone, and its button opens
 * PhoneAccountActivity at the verification entrance (action 16), whose number form (missing from the layout: the
 * page crashed) verifies the account's own number (verify.action, then verify_account) and tells the user it is
 * done; the form refuses an empty or short number (no request) and the server's refusal of a number another account
 * holds is shown.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PhoneVerificationTest {

    /**
     * Order 0 makes this the outer rule, so the servers are up before the UI helper that uses them
     * and stay up until it is done.
     */
    @get:Rule(order = 0)
    val servers = StandInServers()

    @get:Rule(order = 1)
    val ui = PassportUi(servers)

    /**
     * A getter, so the Application is looked up each time it is used rather than once when the
     * test instance is built.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Holds every controller the helpers build, so none of a test's activities outlive that test.
     */
    private val opened = mutableListOf<ActivityController<*>>()

    @After
    fun closePages() {
        // Steps each activity back down in lifecycle order: pause, then stop, then destroy.
        opened.forEach { it.pause().stop().destroy() }
    }

    /** The entrance page as the verify dialog's button opens it. */
    private fun openEntranceFromTheDialog(): PhoneAccountActivity {
        // Kind 2 with no message shows the verify dialog, while kind 4 with a message, in the last
        // test, only toasts and closes.
        PassportHelper.startVerificationPhoneActivity(2, null)
        // Robolectric only records the started intent and does not launch it, so the host activity
        // is built from that recorded intent.
        val dialogHost = Robolectric.buildActivity(VerificationPhoneActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        opened += dialogHost
        // The dialog is shown from posted work, so without this idle getLatestDialog could find
        // nothing.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val content = dialog.window!!.decorView
        assertNotNull(find(content, app.getString(R.string.psdk_verify_phone_by_law)))
        // find looks up the view showing this text inside the dialog.
        find(content, app.getString(R.string.psdk_please_verify_phone))!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // One tap does two things: it finishes the dialog's host and starts the next page.
        assertTrue("the dialog host closes", dialogHost.get().isFinishing)

        val intent = shadowOf(app).nextStartedActivity
        assertEquals(PhoneAccountActivity::class.java.name, intent.component!!.className)
        assertEquals(16, intent.getIntExtra("actionid", -1))
        val controller = Robolectric.buildActivity(PhoneAccountActivity::class.java, intent).setup()
        opened += controller
        val page = controller.get()
        // The form is added after setup, so the test polls until et_phone exists and is shown.
        waitFor("the number form") { page.findViewById<EditText>(R.id.et_phone)?.isShown == true }
        // The last visible fragment is taken as the page on top.
        assertTrue(page.supportFragmentManager.fragments.last { it.isVisible } is VerificationPhoneEntranceUi)
        return page
    }

    private fun submit(page: PhoneAccountActivity, phone: String) {
        page.findViewById<EditText>(R.id.et_phone).setText(phone)
        // Lets the text watchers update tv_submit before the click, so the click reaches an
        // enabled button.
        shadowOf(Looper.getMainLooper()).idle()
        page.findViewById<TextView>(R.id.tv_submit).performClick()
    }

    /**
     * This is false while no dialog exists, because == true turns a null result into false.
     */
    private fun shownDialogSaying(text: String): Boolean =
        ShadowDialog.getLatestDialog()?.let { it.isShowing && find(it.window!!.decorView, text) != null } == true

    @Test
    fun verifyDialogLeadsToTheEntranceWhichVerifiesTheOwnNumber() {
        // The same number is signed in here and submitted below, so the server verifies the
        // account's own number.
        val account = ui.signIn("13900139381")
        val page = openEntranceFromTheDialog()
        submit(page, "13900139381")

        // Verifications are keyed by uid and stored as "area:number", for example
        // "86:13900139381".
        waitFor("the verification cleared") { ui.passport.phoneVerifications[account.uid] == "86:13900139381" }
        waitFor("the done message") { shownDialogSaying(app.getString(R.string.psdk_verification_phone_comple_text1)) }
    }

    @Test
    fun emptyShortAndTakenNumbersAreRefused() {
        // The account signed in here uses ...382, while the next line gives a second account
        // ...383, the number the submit below must be refused for.
        ui.signIn("13900139382")
        ui.passport.addAccount("86", "13900139383", "pw-2")
        val page = openEntranceFromTheDialog()
        val submit = page.findViewById<TextView>(R.id.tv_submit)
        val phone = page.findViewById<EditText>(R.id.et_phone)

        phone.setText("")
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse("verification offered for no number", submit.isEnabled)
        phone.setText("139001")
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse("verification offered for a short number", submit.isEnabled)

        submit(page, "13900139383")
        waitFor("the refusal shown") { shownDialogSaying("该手机号已绑定其他帐号") }
        assertTrue(ui.passport.phoneVerifications.isEmpty())
    }

    @Test
    fun messageKindToastsAndCloses() {
        PassportHelper.startVerificationPhoneActivity(4, "稍后再试")
        val host = Robolectric.buildActivity(VerificationPhoneActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        opened += host
        assertEquals("稍后再试", ui.toastText())
        assertTrue(host.get().isFinishing)
    }
}

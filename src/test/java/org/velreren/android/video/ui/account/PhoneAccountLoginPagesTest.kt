package org.velreren.android.video.ui.account

import android.app.Activity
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
import com.iqiyi.passportsdk.PassportModuleImpl
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.velreren.video.module.icommunication.Callback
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

        // The password goes in first, so the only reason submit can be disabled is the empty phone
        // number.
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

    /** A caller waiting on the account page (launchAccountPage) is answered RESULT_OK once the account signs in. */
    @Test
    fun aSignInForAWaitingCallerClosesWithResultOk() {
        passport.addAccount("86", "13900139032", "secret-2")
        val app = RuntimeEnvironment.getApplication()
        PassportModuleImpl().launchAccountPage(app, object : Callback<String>() {})
        // Under Robolectric, launchAccountPage only records the intent it starts. The test
        // therefore builds the activity itself from that recorded intent.
        val controller = Robolectric.buildActivity(PhoneAccountActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val page = controller.get()
        waitFor("the phone login page") { page.currentPage == AccountPage.LOGIN_PHONE.ordinal }
        page.findViewById<EditText>(AccountResources.id.et_passwd).setText("secret-2")
        page.findViewById<EditText>(AccountResources.id.et_phone).setText("13900139032")
        shadowOf(Looper.getMainLooper()).idle()
        page.findViewById<TextView>(AccountResources.id.tv_submit).performClick()

        // Both conditions must hold. The sign-in alone does not show that the waiting caller was
        // answered; finishing with RESULT_OK does.
        waitFor("the screen closed after the login") { PassportClient.isLoggedIn() && page.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        // Runs the activity through the end of its lifecycle so it is not left resumed after the
        // test.
        controller.pause().stop().destroy()
    }
}

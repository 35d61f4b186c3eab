package org.velreren.android.video.ui.account

import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.iqiyi.cola.host.PassportUi
import com.iqiyi.cola.host.waitFor
import com.iqiyi.changephone.ChangePhoneUI
import com.iqiyi.passport.ui.LoginUiHelper
import com.iqiyi.pui.deviceverify.PhoneVerifyQrCodeUi
import com.iqiyi.pui.inspection.PhoneSafetyInspectionUI
import com.iqiyi.pui.modifypwd.ModifyPwdApplyFragment
import com.iqiyi.pui.phone.BindPhoneNumberUI
import org.junit.Assert.assertEquals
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
 * The safety inspection pages of PhoneAccountActivity against the passport stand-in: signed in, action 18 inspects
 * the account's phone (env check with the masked number) and, judged safe (level 1), its button leads to change
 * phone; action 3 inspects by email (no number) and leads to binding a phone; the account home's (action -2) password
 * row inspects before a password change and leads to the modify-password page. Signed out, action 44 opens the
 * security QR page, which asks the passport for a QR login token; opened as a security check (the fingerprint
 * login's bundle), it keeps that mode when the screen is recreated.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SafetyInspectionTest {

    @get:Rule(order = 0)
    val servers = StandInServers()

    @get:Rule(order = 1)
    val ui = PassportUi(servers)

    private fun PhoneAccountActivity.currentPage() = supportFragmentManager.fragments.lastOrNull { it.isVisible }

    /** Waits out the inspection (at least 3 s of the page's clock) and taps the result's button. */
    private fun passInspection(page: PhoneAccountActivity) {
        assertTrue(page.currentPage() is PhoneSafetyInspectionUI)
        waitFor("the inspection result") { page.findViewById<View>(R.id.rl_inspect).isShown }
        page.findViewById<View>(R.id.tv_inspect_btn1).performClick()
    }

    @Test
    fun phoneInspectionLeadsToChangePhoneAndEmailInspectionToBindPhone() {
        ui.signIn("13900139281")
        val phonePage = ui.launch(18)
        passInspection(phonePage)
        waitFor("the change phone page") { phonePage.currentPage() is ChangePhoneUI }

        val emailPage = ui.launch(3)
        passInspection(emailPage)
        waitFor("the bind phone page") { emailPage.currentPage() is BindPhoneNumberUI }
    }

    @Test
    fun passwordRowOfTheAccountHomeInspectsThenOpensModifyPassword() {
        ui.signIn("13900139282")
        val home = ui.launch(-2)
        home.findViewById<View>(R.id.ll_user_pwd).performClick()
        waitFor("the inspection page") { home.currentPage() is PhoneSafetyInspectionUI }
        passInspection(home)
        waitFor("the modify password page") { home.currentPage() is ModifyPwdApplyFragment }
    }

    @Test
    fun securityPageSignedOutShowsTheQrVerification() {
        val page = ui.launch(44)
        assertTrue(page.currentPage() is PhoneVerifyQrCodeUi)
        waitFor("a QR token asked for") { ui.passport.qrTokens.isNotEmpty() }
        assertEquals(false, page.isFinishing)
    }

    @Test
    fun securityQrPageKeepsTheSecurityCheckWhenRecreated() {
        val app = RuntimeEnvironment.getApplication()
        val bundle = Bundle().apply {
            putString("phoneNumber", "13900139283")
            putString("areaCode", "86")
            putString("areaName", "")
            putBoolean("security", true)
        }
        LoginUiHelper.launchPhoneAccount(app, 44, bundle)
        val controller = Robolectric.buildActivity(PhoneAccountActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        try {
            shadowOf(Looper.getMainLooper()).idle()
            val tip = app.getString(AccountResources.string.psdk_verify_security_tip_qr)
            assertEquals(tip, controller.get().findViewById<TextView>(AccountResources.id.tv_qrverify_text).text.toString())

            controller.recreate()
            shadowOf(Looper.getMainLooper()).idle()
            val page = controller.get()
            assertTrue(page.currentPage() is PhoneVerifyQrCodeUi)
            assertEquals(tip, page.findViewById<TextView>(AccountResources.id.tv_qrverify_text).text.toString())
        } finally {
            controller.pause().stop().destroy()
        }
    }
}

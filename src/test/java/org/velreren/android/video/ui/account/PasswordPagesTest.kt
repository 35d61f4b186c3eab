package org.velreren.android.video.ui.account

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.iqiyi.cola.host.PassportUi
import com.iqiyi.cola.host.waitFor
import com.iqiyi.passport.api.PassportClient
import com.iqiyi.passportsdk.PassportCore
import com.iqiyi.passportsdk.bean.CheckEnvResult
import com.iqiyi.passportsdk.internal.UserInfoHolder
import com.iqiyi.passportsdk.login.LoginCallback
import com.iqiyi.passportsdk.model.UserInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import standin.StandInServers

/**
 * The password pages of PhoneAccountActivity as LoginUiHelper.launchPhoneAccount opens them, against the passport
 * stand-in: signed in, the modify-password page (action 22) and the entrance (action 15: an SMS code to the bound phone,
 * then the new password) change the account's password; logged out, the entrance (action 48) resets a forgotten one
 * through a typed phone number and its SMS code. Sign-in with the new password then works and with the old one fails.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PasswordPagesTest {

    @get:Rule(order = 0)
    val servers = StandInServers()

    @get:Rule(order = 1)
    val ui = PassportUi(servers)

    private val app get() = RuntimeEnvironment.getApplication()
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A view of the page showing now (earlier pages may keep views with the same ids). */
    private fun <T : View> PhoneAccountActivity.onPage(id: Int): T? = currentPageFragment?.view?.findViewById<T>(id)

    /** Waits for [check]; on a timeout the failure names the page shown, its texts and the last dialog. */
    private fun PhoneAccountActivity.await(what: String, check: () -> Boolean) {
        try {
            waitFor(what, check)
        } catch (e: AssertionError) {
            throw AssertionError("${e.message} on ${currentPageFragment?.javaClass?.simpleName}: " +
                (currentPageFragment?.view?.let { texts(it) } ?: "") + " / dialog: " + dialogText() + " / toast: " + ui.toastText())
        }
    }

    /** Types the new password twice on the modify-password page and submits it. */
    private fun applyNewPassword(page: PhoneAccountActivity, pwd: String) {
        page.await("the new password page") { page.onPage<EditText>(R.id.et_passwd2) != null }
        page.onPage<EditText>(R.id.et_passwd)!!.setText(pwd)
        page.onPage<EditText>(R.id.et_passwd2)!!.setText(pwd)
        idle()
        page.onPage<TextView>(R.id.tv_submit)!!.performClick()
    }

    /** Types the last code texted to the phone into the code page. */
    private fun typeCode(page: PhoneAccountActivity, phone: String) {
        page.await("the code texted") { ui.passport.lastCodeFor("86", phone) != null }
        page.await("the code page") { page.onPage<EditText>(R.id.enter_pwd_block6) != null }
        ui.passport.lastCodeFor("86", phone)!!.forEachIndexed { i, d -> page.onPage<EditText>(codeBoxes[i])!!.setText(d.toString()) }
        idle()
    }

    private val codeBoxes = listOf(R.id.enter_pwd_block1, R.id.enter_pwd_block2, R.id.enter_pwd_block3,
        R.id.enter_pwd_block4, R.id.enter_pwd_block5, R.id.enter_pwd_block6)

    /** The stand-in holds the new password, not the old one, and a password sign-in (signed out first) takes it. */
    private fun assertPassword(phone: String, old: String, new: String) {
        val stored = ui.passport.passwordOf(ui.passport.accountsByPhone.getValue("86:$phone"))
        assertFalse("the old password still stands", stored == old)
        assertEquals(new, stored)
        UserInfoHolder.getInstance().updateUserInfo(UserInfo(), false)
        assertFalse(PassportClient.isLoggedIn())
        PassportCore.loginWithPassword("86", phone, new, object : LoginCallback {
            override fun onLoginSuccess() {}
            override fun onToast(msg: String?) {}
            override fun onVerifyRequired() {}
            override fun onLoginFailed(bean: UserInfo.LoginResponse?) {}
            override fun onBindRequired() {}
            override fun onErrorCode(code: String?) {}
            override fun onAuthPassed(response: UserInfo.LoginResponse?) {}
            override fun onError(checkEnvResult: CheckEnvResult?) {}
            override fun onNetworkError() {}
        })
        waitFor("the sign-in with the new password") { PassportClient.isLoggedIn() }
    }

    @Test
    fun signedInModifyPageChangesThePassword() {
        ui.signIn("13900139101", "oldpass11")
        val page = ui.launch(22)
        applyNewPassword(page, "newpass22")
        page.await("the page closed") { page.isFinishing }
        assertPassword("13900139101", "oldpass11", "newpass22")
    }

    @Test
    fun signedInEntranceTextsTheBoundPhoneThenChangesThePassword() {
        ui.signIn("13900139102", "oldpass11")
        val page = ui.launch(15)
        page.await("the phone choice") { page.onPage<View>(R.id.psdk_normal_verify_layout)?.isShown == true }
        page.onPage<TextView>(R.id.tv_submit)!!.performClick()
        typeCode(page, "13900139102")
        applyNewPassword(page, "newpass33")
        page.await("the page closed") { page.isFinishing }
        assertPassword("13900139102", "oldpass11", "newpass33")
    }

    @Test
    fun loggedOutEntranceResetsAForgottenPassword() {
        ui.passport.addAccount("86", "13900139103", "oldpass11")
        val page = ui.launch(48)
        page.await("the phone choice") { page.onPage<View>(R.id.psdk_normal_verify_layout)?.isShown == true }
        page.onPage<TextView>(R.id.tv_submit)!!.performClick()
        page.await("the phone page") { page.onPage<EditText>(R.id.et_phone) != null }
        page.onPage<EditText>(R.id.et_phone)!!.setText("13900139103")
        idle()
        page.onPage<TextView>(R.id.tv_submit)!!.performClick()
        typeCode(page, "13900139103")
        applyNewPassword(page, "newpass44")
        page.await("the page closed") { page.isFinishing }
        assertFalse(PassportClient.isLoggedIn())
        assertPassword("13900139103", "oldpass11", "newpass44")
    }

    @Test
    fun resetFormsRefuseEmptyOrMalformedPhoneAndCode() {
        ui.passport.addAccount("86", "13900139104", "oldpass11")
        val page = ui.launch(48)
        page.await("the phone choice") { page.onPage<View>(R.id.psdk_normal_verify_layout)?.isShown == true }
        page.onPage<TextView>(R.id.tv_submit)!!.performClick()
        page.await("the phone page") { page.onPage<EditText>(R.id.et_phone) != null }
        val phone = page.onPage<EditText>(R.id.et_phone)!!
        val submit = page.onPage<TextView>(R.id.tv_submit)!!

        // empty and short numbers get no code; an 11-character number the server cannot read gets its message
        assertFalse("a code offered for an empty number", submit.isEnabled)
        phone.setText("1390013")
        idle()
        assertFalse("a code offered for a short number", submit.isEnabled)
        phone.setText("1390013910x")
        idle()
        submit.performClick()
        page.await("the malformed number refused") { dialogText()?.contains("手机号格式不正确") == true }
        assertTrue(ui.passport.outbox.isEmpty())
        ShadowDialog.getLatestDialog().dismiss()

        // a wrong code is refused with the server's message, and the password stays
        phone.setText("13900139104")
        idle()
        submit.performClick()
        page.await("the code texted") { ui.passport.lastCodeFor("86", "13900139104") != null }
        page.await("the code page") { page.onPage<EditText>(R.id.enter_pwd_block6) != null }
        val wrong = ui.passport.lastCodeFor("86", "13900139104")!!.map { if (it == '9') '0' else '9' }
        codeBoxes.forEachIndexed { i, id -> page.onPage<EditText>(id)!!.setText(wrong[i].toString()) }
        page.await("the wrong code refused") { dialogText()?.contains("验证码错误") == true }
        assertEquals("oldpass11", ui.passport.passwordOf(ui.passport.accountsByPhone.getValue("86:13900139104")))
    }

    /** The set-password page (VERIFICATION_PHONE_SETPWD, opened through the activity's page navigator). */
    @Test
    fun setPasswordPageRefusesAWeakOneAndSetsAGoodOne() {
        val account = ui.signIn("13900139105", "oldpass11")
        val page = ui.launch(-2)
        page.showPage(AccountPage.VERIFICATION_PHONE_SETPWD.ordinal)
        page.await("the set-password page") { page.onPage<EditText>(R.id.et_passwd) != null }

        page.onPage<EditText>(R.id.et_passwd)!!.setText("onlyletters")
        idle()
        page.onPage<TextView>(R.id.tv_submit)!!.performClick()
        page.await("the weak password refused") {
            dialogText()?.contains(app.getString(R.string.psdk_phone_my_account_reg_phone_pwd_hint)) == true
        }
        ShadowDialog.getLatestDialog().dismiss()
        assertEquals("oldpass11", ui.passport.passwordOf(account))

        page.onPage<EditText>(R.id.et_passwd)!!.setText("goodpass55")
        idle()
        page.onPage<TextView>(R.id.tv_submit)!!.performClick()
        page.await("the page closed") { page.isFinishing }
        assertPassword("13900139105", "oldpass11", "goodpass55")
    }

    /** All texts of the dialog showing last, joined. */
    private fun dialogText(): String? {
        val dialog = ShadowDialog.getLatestDialog() ?: return null
        return if (dialog.isShowing) texts(dialog.window!!.decorView) else null
    }

    private fun texts(v: View): String = when {
        v is TextView -> v.text.toString() + "|"
        v is ViewGroup -> (0 until v.childCount).joinToString("") { texts(v.getChildAt(it)) }
        else -> ""
    }

    /** The text of the last toast (ToastUtils shows its own view). */
}

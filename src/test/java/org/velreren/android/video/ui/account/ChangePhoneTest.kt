package org.velreren.android.video.ui.account

import android.app.Application
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import com.iqiyi.cola.host.PassportUi
import com.iqiyi.cola.host.waitFor
import com.iqiyi.passport.api.PassportClient
import com.iqiyi.pui.deviceverify.PhoneVerifyCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.StandInServers

/**
 * Change phone (PhoneAccountActivity action 19, signed in) against the passport stand-in: with no carrier one-key
 * check the page offers the number form; the new number is texted a code, and the code typed into the code page
 * moves the account to the new number (replace_phone), keeps the signed-in user's uid (the answer's handler used to
 * overwrite it with the number) and returns to the account home. The form refuses an empty or short number (no code
 * sent) and the code page a wrong code (the server's message shown, the phone kept).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChangePhoneTest {

    @get:Rule(order = 0)
    val servers = StandInServers()

    @get:Rule(order = 1)
    val ui = PassportUi(servers)

    private val app get() = RuntimeEnvironment.getApplication()
    private fun launchChangePhone(): PhoneAccountActivity {
        val page = ui.launch(19)
        waitFor("the number form") { page.findViewById<EditText>(R.id.et_phone)?.isShown == true }
        return page
    }

    private fun enterNewNumber(page: PhoneAccountActivity, phone: String): String {
        page.findViewById<EditText>(R.id.et_phone).setText(phone)
        shadowOf(Looper.getMainLooper()).idle()
        page.findViewById<TextView>(R.id.tv_submit).performClick()
        waitFor("the code texted to $phone") { ui.passport.lastCodeFor("86", phone) != null }
        waitFor("the code page") { page.currentFragment() is PhoneVerifyCode && page.findViewById<EditText>(R.id.enter_pwd_block6) != null }
        return ui.passport.lastCodeFor("86", phone)!!
    }

    private fun typeCode(page: PhoneAccountActivity, code: String) {
        val boxes = listOf(R.id.enter_pwd_block1, R.id.enter_pwd_block2, R.id.enter_pwd_block3,
            R.id.enter_pwd_block4, R.id.enter_pwd_block5, R.id.enter_pwd_block6)
        code.forEachIndexed { i, digit -> page.findViewById<EditText>(boxes[i]).setText(digit.toString()) }
    }

    @Test
    fun newNumberAndItsCodeMoveTheAccount() {
        val account = ui.signIn("13900139181")
        val page = launchChangePhone()
        val code = enterNewNumber(page, "13900139189")
        typeCode(page, code)

        waitFor("the phone changed") { account.phone == "13900139189" }
        assertFalse(ui.passport.accountsByPhone.containsKey("86:13900139181"))
        waitFor("the account home") { page.findViewById<TextView>(R.id.tv_username) != null }
        assertEquals(app.getString(R.string.psdk_account_changephone_setsuccuss), ui.toastText())
        val user = PassportClient.getUserInfo().loginResponse
        assertEquals(account.uid, user.uid)
        assertEquals("13900139189", user.mobile)
    }

    @Test
    fun emptyOrShortNumberAndWrongCodeAreRefused() {
        val account = ui.signIn("13900139182")
        val page = launchChangePhone()
        val phone = page.findViewById<EditText>(R.id.et_phone)
        val submit = page.findViewById<TextView>(R.id.tv_submit)

        phone.setText("")
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse("a code offered for no number", submit.isEnabled)
        phone.setText("1390013")
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse("a code offered for a short number", submit.isEnabled)
        submit.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ui.passport.outbox.isEmpty())

        val code = enterNewNumber(page, "13900139188")
        typeCode(page, if (code == "000000") "111111" else "000000")
        waitFor("the refusal shown") { ui.toastText() == "验证码错误" }
        assertEquals("13900139182", account.phone)
        assertNull(ui.passport.accountsByPhone["86:13900139188"])
        assertEquals("", page.findViewById<EditText>(R.id.enter_pwd_block1).text.toString())
    }

    private fun PhoneAccountActivity.currentFragment() =
        supportFragmentManager.fragments.lastOrNull { it.isVisible }

    /** The text of the last toast (ToastUtils shows its own view). */
}

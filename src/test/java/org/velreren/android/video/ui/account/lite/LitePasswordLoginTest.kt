package org.velreren.android.video.ui.account.lite

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.iqiyi.accountflow.AccountFlowProxy
import com.iqiyi.passport.api.PassportClient
import com.iqiyi.passport.res.R
import com.iqiyi.passport.res.PassportResources
import com.iqiyi.passportsdk.PassportBootstrap
import com.iqiyi.passportsdk.PassportInitHolder
import com.iqiyi.passportsdk.PassportInitializer2
import com.iqiyi.passportsdk.internal.UserInfoHolder
import com.iqiyi.passportsdk.model.UserInfo
import com.iqiyi.pui.AccountUiManager
import com.iqiyi.pui.PhoneAccountController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import org.velreren.video.module.PassportAutoRegister
import standin.PassportStandIn
import standin.StandInServers

/**
 * The half-screen password login: LiteAccountActivity.start opens the SMS dialog (no carrier one-key login here, so
 * no "this phone's number" entry), whose password link opens the password dialog; it signs the account in at the
 * passport stand-in and closes the half screen, sends nothing without a password, and stays open on a wrong one.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LitePasswordLoginTest {

    @get:Rule
    val servers = StandInServers()

    private lateinit var passport: PassportStandIn
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun initSdk() {
        passport = PassportStandIn.install(servers.https)
        PassportBootstrap.initialized = false
        PassportInitHolder.instance = null
        AccountFlowProxy.delegate = null
        AccountUiManager.instance = null
        PhoneAccountController.factory = null
        UserInfoHolder.getInstance().updateUserInfo(UserInfo(), false)
        PassportAutoRegister.registerPassportModule(app, app.packageName)
        PassportInitializer2.init(app, app.packageName)
        await("the passport bootstrap") { PassportBootstrap.initialized && AccountFlowProxy.delegate != null }
    }

    private fun await(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Opens the half screen as the app does and follows the SMS dialog's password link. */
    private fun openPasswordDialog(): Pair<LiteAccountActivity, View> {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        LiteAccountActivity.start(caller, 1)
        val lite = Robolectric.buildActivity(LiteAccountActivity::class.java, shadowOf(caller).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val sms = lite.supportFragmentManager.findFragmentByTag("LiteSmsLoginUI") as DialogFragment?
        assertNotNull("no SMS login dialog", sms)
        val smsView = sms!!.dialog!!.window!!.decorView
        assertNotEquals("one-key entry offered without a carrier", app.getString(R.string.psdk_login_by_mobile),
                smsView.findViewById<TextView>(R.id.psdk_change_middle_tv).text.toString())
        smsView.findViewById<TextView>(R.id.psdk_change_left_tv).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val pwd = lite.supportFragmentManager.findFragmentByTag("LitePhonePwdLoginUI") as DialogFragment?
        assertNotNull("no password dialog", pwd)
        return lite to pwd!!.dialog!!.window!!.decorView
    }

    @Test
    fun passwordDialogSignsInAndClosesTheHalfScreen() {
        val account = passport.addAccount("86", "13900139051", "secret-5")
        val (lite, view) = openPasswordDialog()
        view.findViewById<EditText>(R.id.psdk_lite_account_input).setText("13900139051")
        view.findViewById<EditText>(R.id.psdk_lite_pwd_input).setText("secret-5")
        view.findViewById<View>(R.id.psdk_lite_pwd_submit).performClick()

        await("the password login") { PassportClient.isLoggedIn() }
        assertEquals(account.uid, PassportClient.getUserInfo().loginResponse.getUid())
        await("the half screen to close") { lite.isFinishing }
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
        await("the refusal") { ShadowToast.getLatestToast() != null }
        val toast = ShadowToast.getLatestToast().view!!.findViewById<TextView>(PassportResources.Id.message)
        assertEquals(app.getString(R.string.psdk_login_failure), toast.text.toString())
        assertFalse(PassportClient.isLoggedIn())
        assertFalse("the half screen closed on a wrong password", lite.isFinishing)
    }
}

package org.velreren.android.video.ui.account

import android.app.Activity
import android.app.Application
import android.os.Looper
import com.iqiyi.accountflow.AccountFlowProxy
import com.iqiyi.passport.api.PassportClient
import com.iqiyi.passport.ui.LoginUiHelper
import com.iqiyi.passportsdk.PassportBootstrap
import com.iqiyi.passportsdk.PassportCore
import com.iqiyi.passportsdk.PassportInitHolder
import com.iqiyi.passportsdk.PassportInitializer2
import com.iqiyi.passportsdk.bean.CheckEnvResult
import com.iqiyi.passportsdk.internal.UserInfoHolder
import com.iqiyi.passportsdk.login.LoginCallback
import com.iqiyi.passportsdk.model.UserInfo
import com.iqiyi.pui.AccountUiManager
import com.iqiyi.pui.PhoneAccountController
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertFalse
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
import org.velreren.video.module.PassportAutoRegister
import standin.PassportStandIn
import standin.StandInServers

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
/**
 * PhoneAccountActivity for a signed-in user (action -2, as LoginUiHelper.launchPhoneAccount opens it): the account
 * home (PhoneUnderLoginUI) stays open. Ignored until its layout inflates here (see the @Ignore reason).
 */
class PhoneAccountSignedInTest {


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
        com.iqiyi.cola.passport.PassportCore.init2(app)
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

    private fun signIn(phone: String): PassportStandIn.Account {
        val account = passport.addAccount("86", phone, "pw-1")
        PassportCore.loginWithPassword("86", phone, "pw-1", object : LoginCallback {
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
        await("the sign-in") { PassportClient.isLoggedIn() }
        return account
    }

    private fun launch(actionId: Int): Activity {
        LoginUiHelper.launchPhoneAccount(app, actionId)
        val intent = shadowOf(app).nextStartedActivity
        val activity = Robolectric.buildActivity(PhoneAccountActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @org.junit.Ignore("blocked: psdk_under_login_new fails to inflate at psdk.view.PDV (SimpleDraweeView was not initialized!) although Fresco.hasBeenInitialized() is true; BasePageFragment.inflateContentView then finishes the host")
    @Test
    fun accountHomeStaysOpen() {
        signIn("13900139062")
        val page = launch(-2) as PhoneAccountActivity
        val shown = page.currentPageFragment
        assertFalse("the account home closed at once; page=" + page.currentPage + " fragment=" + shown + " toast=" +
            org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + "\n" + shadowOf(page).nextStartedActivity, page.isFinishing)
        assertTrue("shown: $shown", shown is com.iqiyi.account.primarydevice.PhoneUnderLoginUI)
    }
}

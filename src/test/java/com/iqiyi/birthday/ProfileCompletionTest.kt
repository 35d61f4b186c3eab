package com.iqiyi.birthday

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.iqiyi.accountflow.AccountFlowProxy
import com.iqiyi.passport.api.PassportClient
import com.iqiyi.passport.cache.PreferenceUtils
import com.iqiyi.passport.res.PassportResources
import com.iqiyi.passport.res.R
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
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
import org.velreren.android.video.ui.account.lite.LiteAccountActivity
import org.velreren.video.module.PassportAutoRegister
import standin.PassportStandIn
import standin.StandInServers

/**
 * Profile completion as LiteAccountActivity.start(activity, 32) opens it for a signed-in user whose nickname step is
 * switched on: the half-screen nickname dialog refuses a too-short name without asking the server, shows the
 * server's message for a taken one, then saves a free name at the passport stand-in (update_info) and closes the half screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProfileCompletionTest {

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

    private fun signIn(phone: String, password: String) {
        var done = false
        PassportCore.loginWithPassword("86", phone, password, object : LoginCallback {
            override fun onLoginSuccess() {}
            override fun onToast(msg: String?) {}
            override fun onVerifyRequired() {}
            override fun onLoginFailed(bean: UserInfo.LoginResponse?) {}
            override fun onBindRequired() {}
            override fun onErrorCode(code: String?) {}
            override fun onAuthPassed(response: UserInfo.LoginResponse?) { done = true }
            override fun onError(checkEnvResult: CheckEnvResult?) {}
            override fun onNetworkError() {}
        })
        await("the sign-in") { done && PassportClient.isLoggedIn() }
    }

    private fun latestToast(): String? =
        ShadowToast.getLatestToast()?.view?.findViewById<TextView>(PassportResources.Id.message)?.text?.toString()

    @Test
    fun nicknameStepRefusesAShortOrTakenNameAndSavesAFreeOne() {
        val account = passport.addAccount("86", "13900139061", "secret-7")
        passport.addAccount("86", "13900139062", "x").nickname = "taken-name"
        signIn("13900139061", "secret-7")
        // The server-side switches of the completion steps (nothing in the app writes them; see the report).
        PreferenceUtils.saveBoolean("SELF_INFO_ENABLED", true, "com.iqiyi.passportsdk.SharedPreferences")
        PreferenceUtils.saveBoolean("SINGLE_NICKNAME_ENABLED", true, "com.iqiyi.passportsdk.SharedPreferences")

        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        LiteAccountActivity.start(caller, 32)
        val lite = Robolectric.buildActivity(LiteAccountActivity::class.java, shadowOf(caller).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = lite.supportFragmentManager.findFragmentByTag("LiteSingleNicknameUI") as DialogFragment?
        assertNotNull("no nickname step", dialog)
        val view = dialog!!.dialog!!.window!!.decorView
        val name = view.findViewById<EditText>(R.id.psdk_half_info_edit_name)
        val save = view.findViewById<View>(R.id.psdk_half_info_save)

        name.setText("abc")
        save.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.psdk_half_info_nickname_must_be_legal), latestToast())
        assertEquals("user" + account.uid, account.nickname)

        name.setText("taken-name")
        save.performClick()
        await("the taken-name refusal") { latestToast() == "昵称已被占用" }
        assertEquals("user" + account.uid, account.nickname)

        name.setText("fresh-name")
        save.performClick()
        await("the nickname saved") { account.nickname == "fresh-name" }
        await("the half screen to close") { lite.isFinishing }
        assertEquals(app.getString(R.string.psdk_half_info_save_success), latestToast())
        assertEquals("fresh-name", PassportClient.getUserInfo().loginResponse.nickname)
        assertFalse(dialog.isAdded && dialog.dialog!!.isShowing)
    }
}

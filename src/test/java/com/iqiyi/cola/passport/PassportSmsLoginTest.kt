package com.iqiyi.cola.passport

import android.app.Application
import android.os.Looper
import com.iqiyi.cola.passport.base.PassportCallbackProxy
import com.iqiyi.cola.passport.base.PassportDeviceInfo
import com.iqiyi.cola.passport.base.PassportHostImpl
import com.iqiyi.cola.passport.base.PassportPageNavigator
import com.iqiyi.cola.passport.base.PassportThemeConfig
import com.iqiyi.login.cookie.LoginManager
import com.iqiyi.passport.api.PassportClient
import com.iqiyi.passport.api.UserInfoHelper
import com.iqiyi.passportsdk.callback.VerificationCallback
import com.iqiyi.passportsdk.helper.DeviceCallback
import com.iqiyi.passportsdk.helper.SmsLoginListener
import com.iqiyi.passportsdk.iface.PassportConfig
import com.iqiyi.passportsdk.network.PBHttpProxy
import org.velreren.video.module.PassportAutoRegister
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.PassportStandIn
import standin.StandInServers

/**
 * The passport SDK as the app's PassportCore registers its module and PassportInitializer2.start sets it up (the app's four handlers, PBHttpProxy, the app's
 * PassportCallbackProxy), then SMS log-in the way the SMS dialogs run it (requestVerification, verifyAuthCode,
 * registerListener with the auth cookie), user info, auth-cookie renewal and log out, against the passport stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PassportSmsLoginTest {

    @get:Rule
    val servers = StandInServers()

    private lateinit var passport: PassportStandIn

    @Before
    fun initSdk() {
        passport = PassportStandIn.install(servers.https)
        val app = RuntimeEnvironment.getApplication()
        PassportAutoRegister.registerPassportModule(app, app.packageName)
        val config = PassportConfig.Builder()
            .setCallbackHandler(PassportDeviceInfo())
            .setAccountHandler(PBHttpProxy())
            .setNetworkHandler(PassportPageNavigator())
            .setStorageHandler(PassportHostImpl())
            .setLoginHandler(PassportThemeConfig())
            .build()
        PassportClient.init(app, config, PassportCallbackProxy, app.packageName)
    }

    private fun await(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun requestCode(phone: String): String {
        var sent = false
        LoginManager.getInstance().requestVerification(4, phone, "86", object : VerificationCallback {
            override fun onSuccess() {
                sent = true
            }

            override fun onError(code: String, msg: String) = throw AssertionError("code not sent: $code $msg")
        })
        await("the code to be sent") { sent }
        return passport.lastCodeFor("86", phone)!!
    }

    /** What the SMS dialog does with the code the user typed; returns the auth cookie or the refusal text. */
    private fun submitCode(phone: String, code: String): Pair<String?, String?> {
        var cookie: String? = null
        var refusal: String? = null
        LoginManager.getInstance().verifyAuthCode(4, "86", phone, code, object : SmsLoginListener {
            override fun onSuccess(authCookie: String, isNewUser: Boolean) {
                cookie = authCookie
            }

            override fun onFailed(msg: String) {
                refusal = msg
            }
        })
        await("the login answer") { cookie != null || refusal != null }
        return Pair(cookie, refusal)
    }

    private fun logIn(phone: String): String {
        val cookie = submitCode(phone, requestCode(phone)).first!!
        var done = false
        PassportClient.registerListener(cookie, object : DeviceCallback {
            override fun onSuccess() {
                done = true
            }
        })
        await("the user info") { done }
        return cookie
    }

    @Test
    fun smsCodeLogsInAndUserInfoNamesTheAccount() {
        val cookie = logIn("13800138001")

        assertTrue(PassportClient.isLoggedIn())
        assertEquals(cookie, UserInfoHelper.getAuthCookie())
        val account = passport.accountsByPhone["86:13800138001"]!!
        assertEquals(account.uid, PassportClient.getUserInfo().loginResponse.getUid())
        assertEquals(account.nickname, PassportClient.getUserInfo().loginResponse.nickname)
    }

    @Test
    fun renewSwapsTheAuthCookie() {
        val old = logIn("13800138004")
        var ok = false
        LoginManager.getInstance().renewAuthCookie(old, object : DeviceCallback {
            override fun onSuccess() {
                ok = true
            }
        }, false)
        await("the renewed cookie") { ok }
        val fresh = UserInfoHelper.getAuthCookie()
        assertTrue(fresh != old)
        assertTrue(passport.cookies.containsKey(fresh))
        assertFalse(passport.cookies.containsKey(old))
    }

    @Test
    fun wrongCodeIsRefusedWithTheServersMessage() {
        requestCode("13800138002")

        val (cookie, refusal) = submitCode("13800138002", "000000x")

        assertNull(cookie)
        assertEquals("验证码错误", refusal)
        assertTrue(passport.accountsByPhone.isEmpty())
    }

    @Test
    fun logoutEndsTheSessionOnTheServerAndLocally() {
        val cookie = logIn("13800138003")
        val uid = passport.accountsByPhone["86:13800138003"]!!.uid

        PassportClient.logout()

        await("the server logout") { passport.loggedOut.contains(uid) }
        assertFalse(PassportClient.isLoggedIn())
        assertFalse(passport.cookies.containsKey(cookie))
    }
}

/*
 * Runs SMS login, user info, auth-cookie renewal and logout through the PassportSignIn rule, which
 * sets up the SDK and wraps the code request and submit steps. Rule order 0 then 1 starts the
 * servers before PassportSignIn uses them. Each test uses a different phone number, and the
 * server's accounts are looked up by country code and number.
 */
package com.iqiyi.cola.passport

import android.app.Application
import com.iqiyi.cola.host.PassportSignIn
import com.iqiyi.cola.host.waitFor
import com.iqiyi.login.cookie.LoginManager
import com.iqiyi.passport.api.PassportClient
import com.iqiyi.passport.api.UserInfoHelper
import com.iqiyi.passportsdk.helper.DeviceCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.StandInServers

/**
 * The passport SDK as the app's PassportCore registers its module and PassportInitializer2.start sets it up (the app's four handlers, PBHttpProxy, the app's
 * PassportCallbackProxy), then SMS log-in the way the SMS dialogs run it (requestVerification, verifyAuthCode,
 * registerListener with the auth cookie), user info, auth-cookie renewal and log out, against the passport stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PassportSmsLoginTest {

    @get:Rule(order = 0)
    val servers = StandInServers()

    @get:Rule(order = 1)
    val sdk = PassportSignIn(servers)

    @Test
    fun smsCodeLogsInAndUserInfoNamesTheAccount() {
        val cookie = sdk.logIn("13800138001")

        assertTrue(PassportClient.isLoggedIn())
        assertEquals(cookie, UserInfoHelper.getAuthCookie())
        // accountsByPhone is keyed by country code and number joined with a colon, e.g.
        // "86:13800138001".
        val account = sdk.passport.accountsByPhone["86:13800138001"]!!
        assertEquals(account.uid, PassportClient.getUserInfo().loginResponse.getUid())
        assertEquals(account.nickname, PassportClient.getUserInfo().loginResponse.nickname)
    }

    @Test
    fun renewSwapsTheAuthCookie() {
        val old = sdk.logIn("13800138004")
        var ok = false
        // The third argument is passed as false. Success is only reported through onSuccess, so
        // the wait below keys on that flag.
        LoginManager.getInstance().renewAuthCookie(old, object : DeviceCallback {
            override fun onSuccess() {
                ok = true
            }
        }, false)
        waitFor("the renewed cookie") { ok }
        val fresh = UserInfoHelper.getAuthCookie()
        // Renewal must swap the cookie on both sides: the new cookie is stored locally and known
        // to the server, and the old one is gone from the server.
        assertTrue(fresh != old)
        assertTrue(sdk.passport.cookies.containsKey(fresh))
        assertFalse(sdk.passport.cookies.containsKey(old))
    }

    @Test
    fun wrongCodeIsRefusedWithTheServersMessage() {
        sdk.requestCode("13800138002")

        // Submits a code that is not the one sent. The pair then holds a null cookie and the
        // server's refusal text.
        val (cookie, refusal) = sdk.submitCode("13800138002", "000000x")

        assertNull(cookie)
        assertEquals("验证码错误", refusal)
        // A wrong code creates no account, so the map stays empty even though a code was
        // requested.
        assertTrue(sdk.passport.accountsByPhone.isEmpty())
    }

    @Test
    fun logoutEndsTheSessionOnTheServerAndLocally() {
        val cookie = sdk.logIn("13800138003")
        val uid = sdk.passport.accountsByPhone["86:13800138003"]!!.uid

        PassportClient.logout()

        // The server call of logout completes later, so the test waits for the uid in loggedOut
        // before checking local and server state.
        waitFor("the server logout") { sdk.passport.loggedOut.contains(uid) }
        assertFalse(PassportClient.isLoggedIn())
        assertFalse(sdk.passport.cookies.containsKey(cookie))
    }
}

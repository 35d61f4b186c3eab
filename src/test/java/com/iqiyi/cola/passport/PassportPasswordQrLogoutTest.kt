/*
 * Drives password login, QR-token login and a failed-then-retried logout against the
 * PassportStandIn routes on servers.https. Before each test, the passport module is registered and
 * PassportInitializer2.start runs on the test thread. SDK results arrive through callbacks, so
 * each helper records them in local variables and polls with await, which also drains the main
 * looper. The QR test gets a token, polls fetchAuthCookie once before and once after the server
 * confirms it, and then calls verifyAuthToken with the cookie. The logout test goes offline, logs
 * out, and expects the pending server logout kept in SharedPreferences to be sent once the network
 * is back.
 */
package com.iqiyi.cola.passport

import android.app.Application
import android.os.Looper
import com.iqiyi.passport.api.PassportClient
import com.iqiyi.passport.api.UserInfoHelper
import com.iqiyi.passport.cache.PreferenceUtils
import com.iqiyi.passportsdk.PassportCore
import com.iqiyi.passportsdk.PassportInitializer2
import com.iqiyi.passportsdk.PassportNetApi
import com.iqiyi.passportsdk.bean.CheckEnvResult
import com.iqiyi.passportsdk.helper.DeviceCallback
import com.iqiyi.passportsdk.http.callback.ResultCallback
import com.iqiyi.passportsdk.login.LoginCallback
import com.iqiyi.passportsdk.model.UserInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.velreren.video.module.PassportAutoRegister
import standin.PassportStandIn
import standin.StandInServers

/**
 * Password login as the SDK's LoginPresenter runs it (PassportCore.loginWithPassword), QR login as QrLoginFragment
 * joins it (gen_login_token, is_token_login polled until the phone confirms, then the auth cookie's user info),
 * and a log out whose server call failed, retried by resumeLogout when the auth cookie is next refreshed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PassportPasswordQrLogoutTest {

    /**
     * StandInServers is a JUnit rule, so its servers are up before initSdk runs.
     */
    @get:Rule
    val servers = StandInServers()

    private lateinit var passport: PassportStandIn

    @Before
    fun initSdk() {
        // The returned object holds the routes and also exposes server state (accounts, cookies,
        // loggedOut) that the tests assert on.
        passport = PassportStandIn.install(servers.https)
        val app = RuntimeEnvironment.getApplication()
        PassportAutoRegister.registerPassportModule(app, app.packageName)
        // what the bootstrap thread of PassportInitializer2.init runs, here on the test's thread
        PassportInitializer2(app, app.packageName).start()
    }

    /**
     * Polls every 20 ms for up to 15 s. Idling the main looper each round runs callbacks posted to
     * the main thread, which would not run while this thread only sleeps.
     */
    private fun await(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Runs the password login; the logged-in response, or the refused one (msg) as the second. */
    private fun passwordLogin(phone: String, password: String): Pair<UserInfo.LoginResponse?, UserInfo.LoginResponse?> {
        // Exactly one of these three is expected to be set: passed by onAuthPassed, refused by
        // onLoginFailed, and other by any other callback, recorded by name.
        var passed: UserInfo.LoginResponse? = null
        var refused: UserInfo.LoginResponse? = null
        var other: String? = null
        PassportCore.loginWithPassword("86", phone, password, object : LoginCallback {
            // Only onAuthPassed counts as success here. onLoginSuccess lands in other, which fails
            // the assertNull below.
            override fun onLoginSuccess() { other = "onLoginSuccess" }
            override fun onToast(msg: String?) { other = "toast $msg" }
            override fun onVerifyRequired() { other = "verify" }
            // A null bean is replaced by an empty LoginResponse, so refused becomes non-null and
            // the wait still ends.
            override fun onLoginFailed(bean: UserInfo.LoginResponse?) { refused = bean ?: UserInfo.LoginResponse() }
            override fun onBindRequired() { other = "bind" }
            override fun onErrorCode(code: String?) { other = "code $code" }
            override fun onAuthPassed(response: UserInfo.LoginResponse?) { passed = response }
            override fun onError(checkEnvResult: CheckEnvResult?) { other = "env" }
            override fun onNetworkError() { other = "network" }
        })
        await("the password login") { passed != null || refused != null || other != null }
        // Fails showing the recorded route, e.g. "code 123" or "network", when the SDK took
        // neither the pass path nor the refuse path.
        assertNull(other)
        return Pair(passed, refused)
    }

    @Test
    fun passwordLogsInTheAccount() {
        val account = passport.addAccount("86", "13900139001", "secret123")

        val (passed, _) = passwordLogin("13900139001", "secret123")

        // passed!! throws here if the login was refused instead.
        assertEquals(account.uid, passed!!.getUid())
        assertTrue(PassportClient.isLoggedIn())
        assertEquals(account.uid, PassportClient.getUserInfo().loginResponse.getUid())
        // The client's stored auth cookie must be one of the server's sessions, so the client kept
        // the session the server issued.
        assertTrue(passport.cookies.containsKey(UserInfoHelper.getAuthCookie()))
    }

    @Test
    fun wrongPasswordIsRefusedWithTheServersMessage() {
        passport.addAccount("86", "13900139002", "secret123")
        // Server sessions are counted before the attempt; an equal count afterwards means the
        // refused login opened none.
        val sessions = passport.cookies.size

        val (passed, refused) = passwordLogin("13900139002", "secret124")

        assertNull(passed)
        // The server's refusal text must reach the caller unchanged in msg.
        assertEquals("帐号或密码错误", refused!!.msg)
        assertEquals(sessions, passport.cookies.size)
    }

    /**
     * Makes a single fetchAuthCookie call, not a loop. It returns the cookie on success or the
     * failure value, whichever callback fires first.
     */
    private fun poll(token: String): Pair<String?, Any?> {
        var cookie: String? = null
        var failure: Any? = null
        var done = false
        PassportNetApi.fetchAuthCookie(token, object : ResultCallback<String> {
            override fun onSuccess(result: String) { cookie = result; done = true }
            override fun onFailure(error: Any?) { failure = error; done = true }
        })
        await("the QR poll") { done }
        return Pair(cookie, failure)
    }

    @Test
    fun qrTokenLogsInOnceThePhoneConfirms() {
        val account = passport.addAccount("86", "13900139003", "pw")
        var token: String? = null
        // The result of this call is the QR token that both polls below use.
        PassportNetApi.loginWithAuthToken("", "", object : ResultCallback<String> {
            override fun onSuccess(result: String) { token = result }
            override fun onFailure(error: Any?) = throw AssertionError("no QR token: $error")
        })
        await("the QR token") { token != null }

        // Before confirmation, the poll must fail with "token not login" rather than return a
        // cookie.
        val (early, waiting) = poll(token!!)
        assertNull(early)
        assertEquals("token not login", waiting)

        // Confirms the token for this account directly at the server, as the phone would; the call
        // must report success.
        assertTrue(passport.confirmQrToken(token!!, account))
        val (cookie, _) = poll(token!!)
        var verified = false
        // The cookie alone is not a login. The client is expected to be logged in only after
        // verifyAuthToken has fetched the user info.
        PassportCore.verifyAuthToken(cookie!!, object : DeviceCallback {
            override fun onSuccess() { verified = true }
        })
        await("the QR login's user info") { verified }

        assertTrue(PassportClient.isLoggedIn())
        assertEquals(account.uid, PassportClient.getUserInfo().loginResponse.getUid())
    }

    @Test
    fun failedServerLogoutIsRetriedByResumeLogout() {
        val account = passport.addAccount("86", "13900139004", "secret123")
        passwordLogin("13900139004", "secret123")
        val cookie = UserInfoHelper.getAuthCookie()
        // The SharedPreferences file that PreferenceUtils reads. LOGIN_OUT_INFO in it marks a
        // logout whose server call is still owed.
        val prefs = "com.iqiyi.passportsdk.SharedPreferences"

        servers.goOffline()
        PassportClient.logout()
        // Local logout finishes even offline, but the server still holds the cookie; that leftover
        // session is what the retry must later end.
        await("the failed logout to be kept") { PreferenceUtils.getString("LOGIN_OUT_INFO", null, prefs) != null }
        assertFalse(PassportClient.isLoggedIn())
        assertTrue(passport.cookies.containsKey(cookie))

        servers.goOnline()
        // Registering a global listener is the step the pending logout waits on here; the empty
        // DeviceCallback only has to exist.
        PassportClient.registerGlobalListener(object : DeviceCallback {})
        await("the retried server logout") { passport.loggedOut.contains(account.uid) }
        assertFalse(passport.cookies.containsKey(cookie))
        // Checked after the server logout, so the mark must clear once the retry has gone through;
        // null or empty both count as cleared.
        await("the retry mark to clear") { PreferenceUtils.getString("LOGIN_OUT_INFO", null, prefs).isNullOrEmpty() }
    }
}

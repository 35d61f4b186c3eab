package com.iqiyi.cola.host

import com.iqiyi.cola.passport.base.PassportCallbackProxy
import com.iqiyi.cola.passport.base.PassportDeviceInfo
import com.iqiyi.cola.passport.base.PassportHostImpl
import com.iqiyi.cola.passport.base.PassportPageNavigator
import com.iqiyi.cola.passport.base.PassportThemeConfig
import com.iqiyi.login.cookie.LoginManager
import com.iqiyi.passport.api.PassportClient
import com.iqiyi.passportsdk.callback.VerificationCallback
import com.iqiyi.passportsdk.helper.DeviceCallback
import com.iqiyi.passportsdk.helper.SmsLoginListener
import com.iqiyi.passportsdk.iface.PassportConfig
import com.iqiyi.passportsdk.network.PBHttpProxy
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.velreren.video.module.PassportAutoRegister
import standin.PassportStandIn
import standin.StandInServers

/**
 * Test harness (not the app's code), a rule: before each test, the passport SDK as the app's start sets it up
 * (PassportCore registers its module, PassportInitializer2.start hands it the app's four handlers, PBHttpProxy and
 * PassportCallbackProxy) against the passport stand-in on [servers]; and the SMS sign-in as the app's SMS dialogs
 * run it. Declare it after the servers: `@get:Rule(order = 1)`.
 */
open class PassportSignIn(private val servers: StandInServers) : ExternalResource() {

    lateinit var passport: PassportStandIn
        private set

    override fun before() {
        passport = PassportStandIn.install(servers.https)
        val app = RuntimeEnvironment.getApplication()
        PassportAutoRegister.registerPassportModule(app, app.packageName)
        PassportClient.init(app, PassportConfig.Builder()
                .setCallbackHandler(PassportDeviceInfo())
                .setAccountHandler(PBHttpProxy())
                .setNetworkHandler(PassportPageNavigator())
                .setStorageHandler(PassportHostImpl())
                .setLoginHandler(PassportThemeConfig())
                .build(), PassportCallbackProxy, app.packageName)
    }

    /** Asks for the SMS code (requestVerification); the code the stand-in sent. */
    fun requestCode(phone: String): String {
        var sent = false
        LoginManager.getInstance().requestVerification(4, phone, "86", object : VerificationCallback {
            override fun onSuccess() { sent = true }
            override fun onError(code: String, msg: String) = throw AssertionError("code not sent: $code $msg")
        })
        waitFor("the code") { sent }
        return passport.lastCodeFor("86", phone)!!
    }

    /** What the SMS dialog does with the code the user typed (verifyAuthCode); the auth cookie or the refusal text. */
    fun submitCode(phone: String, code: String): Pair<String?, String?> {
        var cookie: String? = null
        var refusal: String? = null
        LoginManager.getInstance().verifyAuthCode(4, "86", phone, code, object : SmsLoginListener {
            override fun onSuccess(authCookie: String, isNewUser: Boolean) { cookie = authCookie }
            override fun onFailed(msg: String) { refusal = msg }
        })
        waitFor("the login answer") { cookie != null || refusal != null }
        return Pair(cookie, refusal)
    }

    /** The code asked for and submitted; the auth cookie. */
    fun authCookie(phone: String): String {
        val (cookie, refusal) = submitCode(phone, requestCode(phone))
        return cookie ?: throw AssertionError("refused: $refusal")
    }

    /** The SMS sign-in, then the user info for its auth cookie (registerListener); the auth cookie. */
    fun logIn(phone: String): String {
        val cookie = authCookie(phone)
        var done = false
        PassportClient.registerListener(cookie, object : DeviceCallback {
            override fun onSuccess() { done = true }
        })
        waitFor("the user info") { done }
        return cookie
    }
}

package com.iqiyi.cola.host

import com.iqiyi.accountflow.AccountFlowProxy
import com.iqiyi.cola.passport.PassportCore
import com.iqiyi.passport.api.PassportClient
import com.iqiyi.passportsdk.PassportBootstrap
import com.iqiyi.passportsdk.PassportInitHolder
import com.iqiyi.passportsdk.bean.CheckEnvResult
import com.iqiyi.passportsdk.internal.UserInfoHolder
import com.iqiyi.passportsdk.login.LoginCallback
import com.iqiyi.passportsdk.model.UserInfo
import com.iqiyi.pui.AccountUiManager
import com.iqiyi.pui.PhoneAccountController
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import standin.PassportStandIn
import standin.StandInServers

/**
 * Test harness (not the app's code), a rule: before each test, the passport stand-in on [servers] and the passport
 * SDK with its account UI as the app's start runs it (`PassportCore.init2`: modules, PassportInitializer2, network,
 * Fresco), the holders a former test filled let go first. Declare it after the servers: `@get:Rule(order = 1)`.
 */
class PassportUi(private val servers: StandInServers) : ExternalResource() {

    lateinit var passport: PassportStandIn
        private set

    override fun before() {
        passport = PassportStandIn.install(servers.https)
        PassportBootstrap.initialized = false
        PassportInitHolder.instance = null
        AccountFlowProxy.delegate = null
        AccountUiManager.instance = null
        PhoneAccountController.factory = null
        UserInfoHolder.getInstance().updateUserInfo(UserInfo(), false)
        PassportCore.init2(RuntimeEnvironment.getApplication())
        waitFor("the passport bootstrap") { PassportBootstrap.initialized && AccountFlowProxy.delegate != null }
    }

    /** A new account at the stand-in, signed in with its password through the SDK (loginWithPassword). */
    fun signIn(phone: String, password: String = "pw-1"): PassportStandIn.Account {
        val account = passport.addAccount("86", phone, password)
        com.iqiyi.passportsdk.PassportCore.loginWithPassword("86", phone, password, object : LoginCallback {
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
        waitFor("the sign-in") { PassportClient.isLoggedIn() }
        return account
    }
}

package com.iqiyi.passportsdk

import android.app.Application
import android.os.Looper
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
import com.iqiyi.passportsdk.model.PassportExBean
import com.iqiyi.passportsdk.model.UserInfo
import com.iqiyi.passportsdk.network.PBHttpProxy
import org.junit.Assert.assertEquals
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
import org.velreren.video.module.icommunication.ModuleManager
import standin.PassportStandIn
import standin.StandInServers

/**
 * The passport module's reads (actions 100-133, as PassportCallbackProxy and the app ask them through
 * ModuleManager) give the signed-in user, and registerStickyListener (as the app's PassportCore calls it)
 * refreshes that user from the server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PassportModuleUserInfoTest {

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

    private fun <T> module(action: Int): T? =
        ModuleManager.getInstance().passportModule.getDataFromModule<T>(PassportExBean.obtain(action))

    private fun refresh(cookie: String) {
        var done = false
        PassportClient.registerStickyListener(cookie, object : DeviceCallback {
            override fun onSuccess() {
                done = true
            }
        })
        await("the user info") { done }
    }

    @Test
    fun moduleGivesTheSignedInUserAndStickyListenerRefreshesIt() {
        val phone = "13800138021"
        var sent = false
        LoginManager.getInstance().requestVerification(4, phone, "86", object : VerificationCallback {
            override fun onSuccess() { sent = true }
            override fun onError(code: String, msg: String) = throw AssertionError("code not sent: $code $msg")
        })
        await("the code") { sent }
        var cookie: String? = null
        LoginManager.getInstance().verifyAuthCode(4, "86", phone, passport.lastCodeFor("86", phone)!!, object : SmsLoginListener {
            override fun onSuccess(authCookie: String, isNewUser: Boolean) { cookie = authCookie }
            override fun onFailed(msg: String) = throw AssertionError("refused: $msg")
        })
        await("the auth cookie") { cookie != null }
        refresh(cookie!!)
        val account = passport.accountsByPhone["86:$phone"]!!

        assertEquals(true, module<Boolean>(100))
        assertEquals(account.uid, module<UserInfo>(101)!!.loginResponse.getUid())
        assertEquals(cookie, module<String>(102))
        assertEquals(account.uid, module<String>(103))
        assertTrue(module<String>(113)!!.endsWith(phone.takeLast(4)))

        account.nickname = "renamed"
        refresh(cookie!!)
        assertEquals("renamed", module<UserInfo>(101)!!.loginResponse.uname)
    }
}

package com.iqiyi.cola.passport

import android.os.Looper
import com.iqiyi.cola.login.event.LoginEvent
import com.iqiyi.login.cookie.LoginManager
import com.iqiyi.passport.api.PassportClient
import com.iqiyi.passportsdk.PassportBootstrap
import com.iqiyi.passportsdk.PassportInitHolder
import com.iqiyi.passportsdk.internal.UserInfoHolder
import com.iqiyi.passportsdk.model.UserInfo
import com.iqiyi.passportsdk.callback.VerificationCallback
import com.iqiyi.passportsdk.helper.DeviceCallback
import com.iqiyi.passportsdk.helper.SmsLoginListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.PassportStandIn
import standin.StandInServers

/**
 * SMS log-in under the manifest's Application: the SDK that GameAppBase started hands the login to the app's
 * PassportCallbackProxy, and MainApplicationLogic logs in to the app API (/v1/user/login) with the auth cookie
 * and posts LoginEvent.
 */
@RunWith(RobolectricTestRunner::class)
class PassportAppLoginTest {

    companion object {
        // The Application binds its in-process services while it is created; Robolectric's own switch makes
        // it create them and hand over their binders, as Android does.
        @JvmStatic
        @BeforeClass
        fun bindRealServices() {
            System.setProperty("robolectric.bindRealServices", "true")
            // a fresh process: nobody signed in, the SDK not started (an earlier test in this JVM may have done both)
            PassportBootstrap.initialized = false
            PassportInitHolder.instance = null
            UserInfoHolder.getInstance().updateUserInfo(UserInfo(), false)
        }

        @JvmStatic
        @AfterClass
        fun done() {
            System.clearProperty("robolectric.bindRealServices")
        }
    }

    @get:Rule
    val servers = StandInServers()

    @Volatile
    private var event: LoginEvent? = null

    @Subscribe(threadMode = ThreadMode.POSTING)
    fun onLogin(e: LoginEvent) {
        event = e
    }

    private fun await(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun smsLoginReachesTheAppApiAndPostsLoginEvent() {
        val passport = PassportStandIn.install(servers.https)
        await("the passport bootstrap") { PassportBootstrap.initialized }
        EventBus.getDefault().register(this)
        val phone = "13800138011"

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
        PassportClient.registerListener(cookie, object : DeviceCallback {})

        await("LoginEvent") { event != null }
        val user = servers.https.users[cookie!!]
        assertNotNull("the app API saw no login with the auth cookie", user)
        assertEquals(user!!.get("colaId").asString, event!!.user.colaId)
        EventBus.getDefault().unregister(this)
    }
}

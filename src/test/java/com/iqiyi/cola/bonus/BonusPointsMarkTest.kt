package com.iqiyi.cola.bonus

import android.os.Looper
import android.support.v4.app.DialogFragment
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.host.SignedInApp
import com.iqiyi.cola.models.User
import com.iqiyi.cola.passport.PassportFacade
import com.iqiyi.cola.passport.base.PassportCallbackProxy
import com.iqiyi.cola.passport.base.PassportDeviceInfo
import com.iqiyi.cola.passport.base.PassportHostImpl
import com.iqiyi.cola.passport.base.PassportPageNavigator
import com.iqiyi.cola.passport.base.PassportThemeConfig
import com.iqiyi.login.cookie.LoginManager
import com.iqiyi.net.ApiConfig
import com.iqiyi.passport.api.PassportClient
import com.iqiyi.passportsdk.callback.VerificationCallback
import com.iqiyi.passportsdk.helper.DeviceCallback
import com.iqiyi.passportsdk.helper.SmsLoginListener
import com.iqiyi.passportsdk.iface.PassportConfig
import com.iqiyi.passportsdk.network.PBHttpProxy
import org.junit.After
import org.junit.Assert.assertEquals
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
import org.robolectric.shadows.ShadowChoreographer
import org.velreren.video.module.PassportAutoRegister
import standin.PassportStandIn
import standin.StandInServers
import standin.PrizeRoutes
import com.iqiyi.cola.RouteActivity
import android.content.Intent
import android.net.Uri
import java.time.Duration

/**
 * Bonus points: the `integral` deep link (RouteActivity) marks the signed-in player as a bonus-points user
 * (/v1/bonusPoints/mark) when the link names the player's own passport and comes from "get"; any other link marks
 * nobody.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SignedInApp::class)
class BonusPointsMarkTest {

    @get:Rule
    val servers = StandInServers()

    private val routes = PrizeRoutes()
    private lateinit var cookie: String
    private val app get() = RuntimeEnvironment.getApplication() as QYGameApp

    private fun waitFor(what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!check() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            Thread.sleep(10)
        }
        if (!check()) throw AssertionError("never saw $what")
    }

    /** SMS sign-in against the passport stand-in, as PassportSmsLoginTest runs it; returns the auth cookie. */
    private fun passportLogin(passport: PassportStandIn, phone: String): String {
        var sent = false
        LoginManager.getInstance().requestVerification(4, phone, "86", object : VerificationCallback {
            override fun onSuccess() { sent = true }
            override fun onError(code: String, msg: String) = throw AssertionError("code not sent: $code $msg")
        })
        waitFor("the code") { sent }
        var cookie: String? = null
        LoginManager.getInstance().verifyAuthCode(4, "86", phone, passport.lastCodeFor("86", phone)!!, object : SmsLoginListener {
            override fun onSuccess(authCookie: String, isNewUser: Boolean) { cookie = authCookie }
            override fun onFailed(msg: String) = throw AssertionError(msg)
        })
        waitFor("the login") { cookie != null }
        var done = false
        PassportClient.registerListener(cookie!!, object : DeviceCallback {
            override fun onSuccess() { done = true }
        })
        waitFor("the user info") { done }
        return cookie!!
    }

    @Before
    fun signIn() {
        val passport = PassportStandIn.install(servers.https)
        PassportAutoRegister.registerPassportModule(app, app.packageName)
        PassportClient.init(app, PassportConfig.Builder()
                .setCallbackHandler(PassportDeviceInfo())
                .setAccountHandler(PBHttpProxy())
                .setNetworkHandler(PassportPageNavigator())
                .setStorageHandler(PassportHostImpl())
                .setLoginHandler(PassportThemeConfig())
                .build(), PassportCallbackProxy, app.packageName)
        cookie = passportLogin(passport, "13800138055")
        PassportFacade.setLoggedIn(true)
        routes.install(servers.https)
        ApiConfig.baseUrl = "https://api.gameservice.example"
        app.loginSource.cacheUser(User(colaId = "100", nickName = "me"))
    }

    @After
    fun signOut() {
        PassportFacade.setLoggedIn(false)
        RouteActivity.sharedData.clear()
    }

    private fun open(link: String): RouteActivity {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(app, RouteActivity::class.java)
        val activity = Robolectric.buildActivity(RouteActivity::class.java, intent).create().get()
        waitFor("the route handled") { activity.isFinishing }
        return activity
    }

    private fun marks() = routes.players.values.sumBy { it.bonusMarks }

    @Test
    fun integralLinkForThisPassportMarksTheBonusPointsUser() {
        var passportId: String? = null
        PassportFacade.getPassportInfoFlow().subscribe({ passportId = it.passportId }, { throw AssertionError(it) })
        waitFor("the passport info") { passportId != null }

        // Another passport, or a link not from "get": nobody is marked.
        open("cola://com.iqiyi.cola/page/integral?from=get&passportId=someone-else")
        open("cola://com.iqiyi.cola/page/integral?from=share&passportId=$passportId")
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, marks())

        open("cola://com.iqiyi.cola/page/integral?from=get&passportId=$passportId")
        waitFor("the mark") { marks() == 1 }
        assertEquals(listOf("/v1/bonusPoints/mark"), routes.requests)
    }
}

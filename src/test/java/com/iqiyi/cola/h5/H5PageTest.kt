package com.iqiyi.cola.h5

import android.content.Intent
import android.os.Looper
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.TextView
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.host.SignedInApp
import com.iqiyi.cola.main.MainActivity
import com.iqiyi.cola.game.asset.GameDetail
import com.iqiyi.cola.game.asset.GameMetaDatabase
import com.iqiyi.cola.gamehall.model.PhysicalItem
import com.iqiyi.cola.main.MainTabTitleView
import com.iqiyi.cola.main.PhysicalInsufficientDialog
import com.iqiyi.cola.passport.PassportFacade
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
import org.junit.Rule
import org.velreren.video.module.PassportAutoRegister
import standin.PassportStandIn
import standin.StandInServers
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import com.iqiyi.cola.models.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The app's web pages: H5GeneralActivity / H5NoTittleGeneralActivity open the URL they are given, with the app's
 * cookies (device and the signed-in user's) set for it; the page's "COLA" JavaScript bridge reaches the app:
 * action opens the screen its jump type names, share opens the share dialog, back closes the page, play opens a game
 * the player's stamina covers (and the stamina dialog for one it does not).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SignedInApp::class)
class H5PageTest {

    @get:Rule
    val servers = StandInServers()

    private val page = "https://api.gameservice.example/h5/lottery.html"

    @Before
    fun signedIn() {
        (RuntimeEnvironment.getApplication() as QYGameApp).loginSource
                .cacheUser(User(colaId = "7001", passportId = "p7").apply { authCookie = "ac7" })
    }

    private fun <T : H5BaseActivity> open(cls: Class<T>): T {
        val intent = Intent(RuntimeEnvironment.getApplication(), cls)
                .putExtra("bundle_url", page).putExtra("bundle_title", "Lottery")
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val webView = activity.findViewById<WebView>(R.id.webView)
        assertEquals(page, shadowOf(webView).lastLoadedUrl)
        val cookies = CookieManager.getInstance().getCookie(page) ?: ""
        for (c in listOf("apiKey=android", "authCookie=ac7", "passportId=p7", "colaId=7001")) {
            assertTrue("$c in $cookies", cookies.contains(c))
        }
        return activity
    }

    @Test
    fun generalPageLoadsWithCookiesAndItsBridgeReachesTheApp() {
        val activity = open(H5GeneralActivity::class.java)
        assertEquals("Lottery", activity.findViewById<TextView>(R.id.titleTv).text.toString())
        val cola = shadowOf(activity.findViewById<WebView>(R.id.webView)).getJavascriptInterface("COLA") as H5GeneralActivity

        cola.action(1003, "{}")
        shadowOf(Looper.getMainLooper()).idle()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertEquals("change_to_win_vip_tab", next.action)

        cola.share("Win VIP", "Play and win", "https://api.gameservice.example/icon.png", page)
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("CommonShareDialogFragment"))

        cola.back()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun untitledPageLoadsWithCookiesAndBackCloses() {
        val activity = open(H5NoTittleGeneralActivity::class.java)
        val cola = shadowOf(activity.findViewById<WebView>(R.id.webView)).getJavascriptInterface("COLA") as H5NoTittleGeneralActivity
        cola.back()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }

    private fun waitUntil(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** play needs a passport session: an SMS sign-in against the passport stand-in, as VipCentreTest signs in. */
    private fun passportSignIn(app: QYGameApp) {
        val passport = PassportStandIn.install(servers.https)
        PassportAutoRegister.registerPassportModule(app, app.packageName)
        PassportClient.init(app, PassportConfig.Builder()
                .setCallbackHandler(PassportDeviceInfo())
                .setAccountHandler(PBHttpProxy())
                .setNetworkHandler(PassportPageNavigator())
                .setStorageHandler(PassportHostImpl())
                .setLoginHandler(PassportThemeConfig())
                .build(), PassportCallbackProxy, app.packageName)
        val phone = "13800138077"
        var sent = false
        LoginManager.getInstance().requestVerification(4, phone, "86", object : VerificationCallback {
            override fun onSuccess() { sent = true }
            override fun onError(code: String, msg: String) = throw AssertionError("code not sent: $code $msg")
        })
        waitUntil("the code") { sent }
        var cookie: String? = null
        LoginManager.getInstance().verifyAuthCode(4, "86", phone, passport.lastCodeFor("86", phone)!!, object : SmsLoginListener {
            override fun onSuccess(authCookie: String, isNewUser: Boolean) { cookie = authCookie }
            override fun onFailed(msg: String) = throw AssertionError(msg)
        })
        waitUntil("the sign-in") { cookie != null }
        var done = false
        PassportClient.registerListener(cookie!!, object : DeviceCallback {
            override fun onSuccess() { done = true }
        })
        waitUntil("the user info") { done }
        PassportFacade.setLoggedIn(true)
    }

    @Test
    fun playOpensAGameTheStaminaCoversAndRefusesOneItDoesNot() {
        val app = RuntimeEnvironment.getApplication()
        Executors.newSingleThreadExecutor().submit(Callable {
            for ((id, sp) in listOf(5 to 2, 6 to 20)) {
                GameMetaDatabase.getInstance(app).gameDetailDao.insert(GameDetail(id, sp, "Game $id", "", "", "", "", IntArray(0), "1",
                        0, "cocos", IntArray(0), 2, 30, "", 0, 0, null, arrayOf(), null, null))
            }
        }).get()
        MainTabTitleView.physicalItem = PhysicalItem(staminaPoints = 10)
        passportSignIn(app as QYGameApp)
        try {
            val activity = open(H5GeneralActivity::class.java)
            val cola = shadowOf(activity.findViewById<WebView>(R.id.webView)).getJavascriptInterface("COLA") as H5GeneralActivity
            cola.play("5")
            waitUntil("the game") { shadowOf(activity).peekNextStartedActivity() != null }
            assertEquals("cola://com.iqiyi.cola/game?gameId=5&source=1", shadowOf(activity).nextStartedActivity.dataString)
            // 20 stamina needed, 10 held: the stamina dialog instead.
            cola.play("6")
            waitUntil("the stamina dialog") { activity.supportFragmentManager.fragments.any { it is PhysicalInsufficientDialog } }
            assertEquals(null, shadowOf(activity).peekNextStartedActivity())
        } finally {
            PassportFacade.setLoggedIn(false)
        }
    }
}

package com.iqiyi.cola.user

import android.os.Bundle
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.host.SignedInApp
import com.iqiyi.cola.host.find
import com.iqiyi.cola.login.model.LoginSource
import com.iqiyi.cola.models.User
import com.iqiyi.cola.passport.PassportFacade
import com.iqiyi.cola.passport.base.PassportCallbackProxy
import com.iqiyi.cola.passport.base.PassportDeviceInfo
import com.iqiyi.cola.passport.base.PassportHostImpl
import com.iqiyi.cola.passport.base.PassportPageNavigator
import com.iqiyi.cola.passport.base.PassportThemeConfig
import com.iqiyi.cola.user.model.BadgeList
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
import org.velreren.video.module.PassportAutoRegister
import standin.FriendRoutes
import standin.PassportStandIn
import standin.StandInServers
import standin.UpdateRoutes
import java.time.Duration

/**
 * A profile (UserProfileActivity.launch) for a signed-in passport user: another player's profile shows their
 * name and "加好友" sends the friend request; the user's own profile has no add-friend button. On the full profile
 * (keyboardControl 0) the header shows the player's level, badges and game levels, and a flower on one of their
 * medal traces is confirmed, then paid and counted.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SignedInApp::class)
class UserProfileTest {

    @get:Rule
    val servers = StandInServers()

    private val routes = FriendRoutes(servers.lottery)
    private lateinit var me: FriendRoutes.Person
    private lateinit var ann: FriendRoutes.Person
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
        // Each test is a new process: the login source (one per process, LoginSource.getInstance) would otherwise
        // keep the previous test's Application, its cached app config (another keyboardControl, so another
        // profile style) and its spent first-gift flag. It is made again from this test's Application.
        (listOf(LoginSource::class.java) + LoginSource::class.java.declaredClasses).mapNotNull { c ->
            c.declaredFields.firstOrNull { it.name == "instance" } }.forEach { it.isAccessible = true; it.set(null, null) }
        app.loginSource = LoginSource.getInstance(app)
        val passport = PassportStandIn.install(servers.https)
        PassportAutoRegister.registerPassportModule(app, app.packageName)
        PassportClient.init(app, PassportConfig.Builder()
                .setCallbackHandler(PassportDeviceInfo())
                .setAccountHandler(PBHttpProxy())
                .setNetworkHandler(PassportPageNavigator())
                .setStorageHandler(PassportHostImpl())
                .setLoginHandler(PassportThemeConfig())
                .build(), PassportCallbackProxy, app.packageName)
        val cookie = passportLogin(passport, "13800138077")
        PassportFacade.setLoggedIn(true)

        routes.install(servers.https)
        UpdateRoutes().install(servers.https)
        // The profile style the app's config names (1: UserInfoFragment; the gift test asks for the full style, 0).
        routes.appConfig["keyboardControl"] = 1
        me = routes.person("guest").apply { colaId = "100"; nickName = "me"; wallet.goldNum = 50 }
        // The same player whether or not the app's requests carry the passport cookie.
        routes.people[cookie] = me
        ann = routes.person("ann").apply {
            colaId = "200"; nickName = "Ann"; userLevel = 7; wallet.goldNum = 30
            badges["常胜将军"] = 1
            badges["新手"] = 0
            gameLevels["五子棋"] = "黄金"
            traces[41] = "常胜将军"
        }
        ApiConfig.baseUrl = "https://api.gameservice.example"
        app.loginSource.cacheUser(User(colaId = "100", nickName = "me"))
    }

    @After
    fun signOut() = PassportFacade.setLoggedIn(false)

    private fun launch(colaId: String, isOther: Boolean): UserProfileActivity {
        val host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity::class.java).setup().get()
        UserProfileActivity.launch(host, colaId, isOther)
        val controller = Robolectric.buildActivity(UserProfileActivity::class.java, shadowOf(host).nextStartedActivity)
        controller.get().setTheme(R.style.AppTheme)
        return controller.setup().get()
    }

    @Test
    fun anotherPlayersProfileSendsAFriendRequest() {
        val screen = launch("200", true)
        waitFor("Ann's profile") { screen.findViewById<TextView>(R.id.tv_title)?.text?.toString() == "Ann" }
        val add = screen.findViewById<Button>(R.id.bottomBtn)
        assertEquals("加好友", add.text.toString())
        add.performClick()
        waitFor("the friend request") { routes.requests.any { it.from == "100" && it.to == "200" } }
    }

    @Test
    fun aFlowerOnAnotherPlayersTraceIsConfirmedThenSent() {
        routes.appConfig["keyboardControl"] = 0
        val screen = launch("200", true)
        // The row of trace 41, as the list lays it out now (a changed row may come back in another holder).
        fun traceRow(): View? {
            val list = screen.findViewById<RecyclerView>(R.id.listContent) ?: return null
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 20000)
            return (0 until list.childCount).map { list.getChildAt(it) }
                    .firstOrNull { it.findViewById<View>(R.id.flowerContainer) != null && find(it, "常胜将军") != null }
        }
        waitFor("Ann's trace row") { traceRow() != null }
        // Above the traces: Ann's level, her won badge and her game level, as the stand-in serves them.
        val list = screen.findViewById<View>(R.id.listContent)
        waitFor("Ann's game level") { traceRow() != null && list.findViewById<View>(R.id.badgeNameTv) != null }
        assertEquals("Lv.7", list.findViewById<TextView>(R.id.userLevelTv).text.toString())
        assertEquals("常胜将军", list.findViewById<TextView>(R.id.badgeItemName).text.toString())
        assertEquals("五子棋", list.findViewById<TextView>(R.id.gameNameTv).text.toString())
        assertEquals("黄金", list.findViewById<TextView>(R.id.badgeNameTv).text.toString())
        traceRow()!!.findViewById<View>(R.id.flowerContainer).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The first flower asks first: nothing is sent before the dialog is confirmed.
        val dialog = screen.supportFragmentManager.findFragmentByTag("GiftDialogFragment") as DialogFragment
        assertEquals(0, ann.flowers.getOrDefault(41, 0))
        dialog.view!!.findViewById<Button>(R.id.confirm).performClick()
        waitFor("the flower") { ann.flowers[41] == 1 }
        assertEquals(40L, me.wallet.goldNum)
        waitFor("the row's count") { traceRow()?.findViewById<TextView>(R.id.flowerCountTv)?.text?.toString() == "1" }
        assertEquals(View.VISIBLE, traceRow()!!.findViewById<View>(R.id.flower2Iv).visibility)
    }

    @Test
    fun ownProfileHasNoAddFriendButton() {
        val screen = launch("100", false)
        waitFor("my profile") { screen.findViewById<TextView>(R.id.tv_title)?.text?.toString() == "me" }
        assertEquals(View.GONE, screen.findViewById<Button>(R.id.bottomBtn).visibility)
    }

    @Test
    fun aProfileWhoseConfigArrivesWhileTheUserIsAwayShowsOnReturn() {
        // The app's config is answered only once the user has left the screen: it is saved and stopped, not destroyed.
        val config = servers.https.handler("/v1/app/getConfig")
        val left = java.util.concurrent.CountDownLatch(1)
        servers.https.route("/v1/app/getConfig") { left.await(); config.handle(it) }
        val host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity::class.java).setup().get()
        UserProfileActivity.launch(host, "200", true)
        val controller = Robolectric.buildActivity(UserProfileActivity::class.java, shadowOf(host).nextStartedActivity)
        controller.get().setTheme(R.style.AppTheme)
        controller.setup().pause().stop().saveInstanceState(Bundle())
        left.countDown()
        waitFor("the profile added") { controller.get().supportFragmentManager.fragments.isNotEmpty() }

        controller.start().resume()
        waitFor("Ann's profile") { controller.get().findViewById<TextView>(R.id.tv_title)?.text?.toString() == "Ann" }
    }
}

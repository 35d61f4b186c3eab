package com.iqiyi.cola.login

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.host.ShadowServiceBinding
import com.iqiyi.cola.main.MainActivity
import com.iqiyi.cola.user.UserAgreementActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.AppApiServer
import standin.PassportStandIn
import standin.StandInServers
import standin.UpdateRoutes

/**
 * The legacy phone login of com.iqiyi.cola.login under the app's own Application: LoginActivity's pages ask the
 * passport stand-in for an SMS code and log in with it, the auth cookie logs in to the app API, and MainActivity
 * opens; login/SplashActivity routes by the session and the agreement flag.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowServiceBinding::class])
class LegacyLoginTest {

    @get:Rule
    val servers = StandInServers()

    private lateinit var passport: PassportStandIn

    @Before
    fun installPassport() {
        passport = PassportStandIn.install(servers.https)
        servers.https.systemUserIcons.add("https://img.example/portrait0.png")
        UpdateRoutes().install(servers.https)
    }

    /** Logs out the way the app does, so no signed-in state outlives the test. */
    @After
    fun logOut() {
        var done = false
        (RuntimeEnvironment.getApplication() as QYGameApp).loginSource.logout().subscribe { done = true }
        await("the logout") { done }
    }

    private fun await(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun started(activity: android.app.Activity): String? =
        shadowOf(activity).peekNextStartedActivity()?.component?.className

    /** Welcome page -> phone page -> code page -> logged in; returns the login screen. */
    private fun logInByPhone(phone: String): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), LoginActivity::class.java)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        login.findViewById<View>(R.id.loginPhoneButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        login.findViewById<EditText>(R.id.loginPhone).setText(phone)
        login.findViewById<View>(R.id.loginGetCode).performClick()
        await("the code page") { login.findViewById<View>(R.id.loginCode) != null }
        login.findViewById<EditText>(R.id.loginCode).setText(passport.lastCodeFor("86", phone)!!)
        login.findViewById<View>(R.id.loginSubmit).performClick()
        await("MainActivity to open") { started(login) == MainActivity::class.java.name }
        shadowOf(login).nextStartedActivity
        return login
    }

    @Test
    fun phoneAndCodeLogInToPassportAndAppApiThenOpenMain() {
        val login = logInByPhone("13900139001")

        assertTrue(login.isFinishing)
        val uid = passport.accountsByPhone["86:13900139001"]!!.uid
        val cookie = passport.cookies.entries.single { it.value == uid }.key
        // The app API got the passport cookie: its user is the one LoginSource now holds.
        val appUser = servers.https.users[cookie]!!
        val current = (RuntimeEnvironment.getApplication() as QYGameApp).loginSource.getCurrentUser()!!
        assertEquals(appUser.get("colaId").asString, current.colaId)
    }

    @Test
    fun editUserInfoSavesTheProfileOnTheAppApi() {
        logInByPhone("13900139003")
        // The config (with its portraits) is cached once per process: read it afresh.
        var config: Any? = null
        (RuntimeEnvironment.getApplication() as QYGameApp).loginSource.getAppConfig(refresh = true).subscribe { c -> config = c }
        await("the app config") { config != null }
        val uid = passport.accountsByPhone["86:13900139003"]!!.uid
        val cookie = passport.cookies.entries.single { it.value == uid }.key

        val edit = Robolectric.buildActivity(EditUseInfoActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), EditUseInfoActivity::class.java)).setup().get()
        await("the profile to load") { edit.findViewById<EditText>(R.id.nickNameEt)?.text?.isNotEmpty() == true }
        edit.findViewById<RadioButton>(R.id.genderMale).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        edit.findViewById<View>(R.id.submitBtn).performClick()

        await("the profile to be saved") { servers.https.users[cookie]!!.has("sex") }
        assertEquals(1, servers.https.users[cookie]!!.get("sex").asInt)
    }

    @Test
    fun splashRoutesBySessionAndAgreement() {
        val app = RuntimeEnvironment.getApplication()
        fun splashTarget(): String? {
            val splash = Robolectric.buildActivity(SplashActivity::class.java, Intent(app, SplashActivity::class.java)).setup().get()
            await("the splash to move on") { started(splash) != null }
            // Started intents queue up app-wide: take this one off.
            return shadowOf(splash).nextStartedActivity.component?.className
        }

        // Nobody signed in: the agreement first, then (once agreed) the login.
        assertEquals(UserAgreementActivity::class.java.name, splashTarget())
        app.getSharedPreferences("com.iqiyi.cola.agreement", 0).edit().putBoolean("isagree", true).commit()
        assertEquals(LoginActivity::class.java.name, splashTarget())

        // Signed in: the app API session is resumed (/v1/user/relogin) and the home opens.
        logInByPhone("13900139002")
        assertEquals(MainActivity::class.java.name, splashTarget())
    }

    @Test
    fun backFromTheProfileEditorWhileTheUserInfoFailsTheSplashMovesOn() {
        val app = RuntimeEnvironment.getApplication()
        logInByPhone("13900139004")
        val uid = passport.accountsByPhone["86:13900139004"]!!.uid
        servers.https.users[passport.cookies.entries.single { it.value == uid }.key]!!.addProperty("isNew", true)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, Intent(app, SplashActivity::class.java)).setup().get()
        await("the profile editor") { started(splash) == EditUseInfoActivity::class.java.name }
        val editor = shadowOf(splash).nextStartedActivity

        // Saved, but the user info request then fails: the splash goes on (here to the agreement), not stays.
        servers.https.route("/v1/user/getUserInfo") { AppApiServer.Reply(500, "down", "text/plain") }
        shadowOf(splash).receiveResult(editor, Activity.RESULT_OK, null)
        await("the splash to move on") { started(splash) != null }
        assertEquals(UserAgreementActivity::class.java.name, started(splash))
    }
}

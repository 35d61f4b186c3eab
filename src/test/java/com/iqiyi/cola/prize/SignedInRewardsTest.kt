/*
 * Signs a player in through LoginActivity's phone pages before each test, with PassportStandIn,
 * UpdateRoutes and PrizeRoutes installed on servers.https. Each test then starts MainActivity and
 * checks what its login handling fetches and shows. The login step submits the code the server
 * last issued for the number. Each test seeds the signed-in user's server data before startMain,
 * so the data is there when MainActivity asks for it. logOut tears down MainActivity, resets
 * DialogManager and logs out through the app's loginSource.
 */
package com.iqiyi.cola.prize

import android.content.Intent
import android.os.Looper
import android.support.design.widget.TabLayout
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.dialog.DialogManager
import com.iqiyi.cola.goldlottery.TermBeginDialog
import com.iqiyi.cola.host.ShadowServiceBinding
import com.iqiyi.cola.login.LoginActivity
import com.iqiyi.cola.main.MainActivity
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import standin.PassportStandIn
import standin.PrizeRoutes
import standin.StandInServers
import standin.UpdateRoutes
import java.time.Duration

/**
 * What MainActivity's login handler brings a signed-in player (the legacy phone login on the manifest QYGameApp):
 * a player who came from bonus points gets one toast per completed-task message (/v1/bonusPoints/getCompleteMsg),
 * and the term-begin prizes (/v1/termBegin/grantReward) are shown in TermBeginDialog.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowServiceBinding::class])
class SignedInRewardsTest {

    @get:Rule
    val servers = StandInServers()

    private lateinit var prizes: PrizeRoutes
    /**
     * A getter, so each use reads the current Robolectric application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Null until startMain runs, so logOut only tears down a MainActivity that a test actually
     * started.
     */
    private var main: ActivityController<MainActivity>? = null

    @Before
    fun logIn() {
        val passport = PassportStandIn.install(servers.https)
        UpdateRoutes().install(servers.https)
        prizes = PrizeRoutes().install(servers.https)
        app.getSharedPreferences("com.iqiyi.cola.agreement", 0).edit().putBoolean("isagree", true).commit()
        val phone = "13900139102"
        val login = Robolectric.buildActivity(LoginActivity::class.java, Intent(app, LoginActivity::class.java)).setup().get()
        // Each page is awaited by its view appearing before that view is used.
        await("the welcome page") { login.findViewById<View>(R.id.loginPhoneButton) != null }
        login.findViewById<View>(R.id.loginPhoneButton).performClick()
        await("the phone page") { login.findViewById<View>(R.id.loginPhone) != null }
        login.findViewById<EditText>(R.id.loginPhone).setText(phone)
        login.findViewById<View>(R.id.loginGetCode).performClick()
        await("the code page") { login.findViewById<View>(R.id.loginCode) != null }
        // lastCodeFor reads the code the server issued for this number, so the submit step gets
        // the right code.
        login.findViewById<EditText>(R.id.loginCode).setText(passport.lastCodeFor("86", phone)!!)
        login.findViewById<View>(R.id.loginSubmit).performClick()
        // Login counts as done when LoginActivity starts another activity. The next line takes
        // that intent off the queue without running it.
        await("the login") { shadowOf(login).peekNextStartedActivity() != null }
        shadowOf(login).nextStartedActivity
    }

    @After
    fun logOut() {
        main?.pause()?.stop()?.destroy()
        DialogManager.reset()
        var done = false
        (app as QYGameApp).loginSource.logout().subscribe({ done = true }, { done = true })
        await("the logout") { done }
    }

    // DialogManager and the term-begin check post with delays, so the clock is moved on too.
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /**
     * Each round also advances the main looper's clock by 50 ms through idle(), so posts made with
     * a delay come due.
     */
    private fun await(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            idle()
            Thread.sleep(20)
        }
    }

    private fun startMain(): MainActivity {
        main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup()
        val tabs = main!!.get().findViewById<TabLayout>(R.id.tabs)
        // The wait ends on the tab count reaching 4, not on a timer.
        await("the signed-in tabs") { tabs.tabCount == 4 }
        return main!!.get()
    }

    private val cookie get() = servers.https.users.keys.single()

    @Test
    fun aBonusPointsPlayerIsToldEachCompletedTask() {
        // The flag is set on the server's user record before MainActivity starts.
        servers.https.users.values.single().addProperty("fromBonusPoints", true)
        prizes.player(cookie).completeMsgs += listOf("签到任务已完成", "对战任务已完成")
        startMain()
        await("the completed-task toasts") { ShadowToast.showedToast("签到任务已完成") && ShadowToast.showedToast("对战任务已完成") }
        // One getCompleteMsg request for two messages: both arrive in one response, and each gets
        // its own toast.
        assertEquals(1, prizes.requests.count { it == "/v1/bonusPoints/getCompleteMsg" })
        // The server's list is empty once the messages have been fetched.
        assertTrue(prizes.player(cookie).completeMsgs.isEmpty())
    }

    @Test
    fun theTermBeginPrizesAreShown() {
        prizes.player(cookie).termPrizes += mapOf("topDescription" to "开学礼", "middleDescription" to "金币已到账",
                "prizeIcon" to "", "prizeType" to 1, "goldAmount" to 50)
        val activity = startMain()
        var dialog: TermBeginDialog? = null
        await("the term-begin dialog") {
            // Looked up by the tag as spelled here. The wait ends only when gold_num reads "x50",
            // from goldAmount 50.
            dialog = activity.supportFragmentManager.findFragmentByTag("TermBaginDialogfragment") as TermBeginDialog?
            dialog?.view?.findViewById<TextView>(R.id.gold_num)?.text?.toString() == "x50"
        }
        val view = dialog!!.view!!
        assertEquals("开学礼", view.findViewById<TextView>(R.id.gold_description).text.toString())
        // With prizeType 1, the gold area is shown and the VIP area hidden.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.gold_area).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.vip_area).visibility)
        // The grant call reached the server for this player.
        assertTrue(prizes.player(cookie).termGranted)
        view.findViewById<View>(R.id.gold_close).performClick()
        // gold_close must remove the fragment from the manager.
        await("the dialog closed") { activity.supportFragmentManager.findFragmentByTag("TermBaginDialogfragment") == null }
    }
}

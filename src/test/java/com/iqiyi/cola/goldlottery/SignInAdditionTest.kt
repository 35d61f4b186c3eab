/*
 * Opens GoldLotterySignAdditionActivity through its launch helper with player "guest"'s sign-in
 * state set on the lottery routes. It waits for the sign-in button, then collects every visible
 * text on the page with texts and checks it for the rates and labels. The first test also clicks
 * the button and checks that the routes record one more day and the button reads 已签到 and is
 * disabled. The second test does the same check with no game levels set.
 */
package com.iqiyi.cola.goldlottery

import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.iqiyi.cola.R
import com.iqiyi.cola.host.SignedInApp
import com.iqiyi.net.ApiConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.LotteryRoutes
import standin.StandInServers

/**
 * The sign-in additions page (GoldLotterySignAdditionActivity.launch): the bonus rates for days signed in a row,
 * user level and game level from /v1/activity/getSignInInfo; its sign-in button signs in on the stand-in and the
 * card turns to "signed".
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SignedInApp::class)
class SignInAdditionTest {

    @get:Rule
    val servers = StandInServers()

    private val lottery = LotteryRoutes()

    private fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!check() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Collects the text depth-first in view order. An invisible or gone view is skipped along with
     * its whole subtree, and a Button counts because it is a TextView.
     */
    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun additionsShowTheRatesAndSigningInMarksTheCard() {
        lottery.install(servers.https)
        ApiConfig.baseUrl = "https://api.gameservice.example"
        // Two days in a row, level 3, and two game levels.
        lottery.player("guest").apply { signInDays = 2; userLevel = 3; gameLevels["Tanks"] = "白银"; gameLevels["Chess"] = "青铜" }

        val from = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        GoldLotterySignAdditionActivity.launch(from, "金币加成")
        val activity = Robolectric.buildActivity(GoldLotterySignAdditionActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
        val root = activity.findViewById<View>(android.R.id.content)
        var button: Button? = null
        // The lambda assigns button as it polls, so the found button is kept for the click below.
        waitFor { button = root.findViewsWithText("签到"); button != null }
        val shown = texts(root)
        // The list as the message shows every text found if the check fails.
        assertTrue(shown.toString(), shown.containsAll(listOf("金币加成", "签到加成", "1.1倍", "1.2倍", "1.5倍", "3天", "7天", "等级加成", "Lv.5")))

        button!!.performClick()
        // Accepts either the same button changing its text or a 已签到 button appearing in its place.
        waitFor { button!!.text.toString() == "已签到" || root.findViewsWithText("已签到") != null }
        // The click took the day count from 2 to 3.
        assertEquals(3, lottery.player("guest").signInDays)
        assertEquals(1, lottery.player("guest").signInStatus)
        // The !! fails the test if no visible 已签到 button is found.
        assertTrue(root.findViewsWithText("已签到")!!.let { !it.isEnabled })
    }

    /** A new player, with no game level yet, gets the page and its rates too. */
    @Test
    fun aPlayerWithNoGameLevelSeesTheRates() {
        lottery.install(servers.https)
        ApiConfig.baseUrl = "https://api.gameservice.example"
        // No gameLevels entries, unlike the first test.
        lottery.player("guest").apply { signInDays = 2; userLevel = 3 }

        val from = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        GoldLotterySignAdditionActivity.launch(from, "金币加成")
        val activity = Robolectric.buildActivity(GoldLotterySignAdditionActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
        val root = activity.findViewById<View>(android.R.id.content)
        waitFor { root.findViewsWithText("签到") != null }
        val shown = texts(root)
        // A subset of the first test's list, leaving out the rates beyond 1.1倍 and the 7天 label.
        assertTrue(shown.toString(), shown.containsAll(listOf("金币加成", "签到加成", "1.1倍", "3天", "等级加成", "Lv.5")))
    }

    /** The sign-in card's button showing [text], if any. */
    private fun View.findViewsWithText(text: String): Button? {
        // This one-argument extension differs from View's own three-argument findViewsWithText, so
        // the call below goes to the platform method.
        val found = ArrayList<View>()
        findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        // The platform search matches any text that contains the query, so a search for 签到 also
        // finds 已签到 and 签到加成. Requiring a visible Button with id lottery_button and the exact text
        // keeps only the wanted button.
        return found.filterIsInstance<Button>().firstOrNull { it.id == R.id.lottery_button && it.text.toString() == text && it.visibility == View.VISIBLE }
    }
}

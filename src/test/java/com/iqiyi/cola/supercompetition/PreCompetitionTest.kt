/*
 * Checks which page PreCompetitionActivity shows, with the app signed in through SignedInApp and
 * the API served by the StandInServers rule at the baseUrl each case sets. pageFor launches the
 * activity with a given intent and returns the fragment it placed in android.R.id.content. The
 * update case follows the chain from PreCompetitionActivity to RemindUpdateActivity to a
 * DownloadManager request. The streak case changes the server's box total and sends the activity
 * through a leave-and-return lifecycle, expecting the page to show the new count.
 */
package com.iqiyi.cola.supercompetition

import android.app.DownloadManager
import android.content.Intent
import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.game.api.model.ActivityConfig
import com.iqiyi.cola.host.SignedInApp
import com.iqiyi.cola.host.waitFor
import com.iqiyi.cola.models.User
import com.iqiyi.cola.supercompetition.widget.BoxProgressBar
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
import org.robolectric.shadows.ShadowToast
import standin.StandInServers

/**
 * The super competition pages: PreCompetitionActivity, started by the jump table (types 1, 2, 3, 4, 6), shows the
 * page of its activity type; the activity config decides unless a mandatory type is given; a type this version
 * does not know opens the update reminder, whose 立即更新 downloads the config's update.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SignedInApp::class)
class PreCompetitionTest {

    @get:Rule
    val servers = StandInServers()

    /**
     * Idling runs posted fragment commits; the result is null when no fragment sits in the content
     * container.
     */
    private fun pageFor(intent: Intent): Any? {
        val activity = Robolectric.buildActivity(PreCompetitionActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.findFragmentById(android.R.id.content)
    }

    /**
     * The config carries only the type, an APK URL and upgrade version 9.9.9, which the update
     * case reads back; its other arguments are null or empty.
     */
    private fun config(type: Int) = ActivityConfig(type, null, "https://api.gameservice.example/app.apk", "9.9.9", ArrayList())

    @Test
    fun eachJumpTypeShowsItsCompetitionPage() {
        ApiConfig.baseUrl = "https://api.gameservice.example"
        val from = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val pages = mapOf(
            1 to SuperCompetitionFragment::class.java,
            2 to SuperCompetitionFragment2::class.java,
            3 to LovePetCompetitionFragment::class.java,
            4 to AllRoundCompetitionFragment::class.java,
            6 to WeeklyRankFragment::class.java)
        for ((type, page) in pages) {
            from.jumpFromType(type)
            // Robolectric records the intent without starting it, so pageFor launches it
            // separately.
            val intent = shadowOf(from).nextStartedActivity
            assertEquals(PreCompetitionActivity::class.java.name, intent.component!!.className)
            assertEquals("type $type", page, pageFor(intent)?.javaClass)
        }
        // Last week's rank when the extra info asks for it.
        from.jumpFromType(6, PreCompetitionActivity.buildRequestJson(1, 3))
        assertTrue(pageFor(shadowOf(from).nextStartedActivity) is LastWeekRankFragment)
    }

    @Test
    fun configDecidesUnlessAMandatoryTypeIsGivenAndAnUnknownTypeAsksForAnUpdate() {
        ApiConfig.baseUrl = "https://api.gameservice.example"
        val base = Intent(appContext(), PreCompetitionActivity::class.java)
        assertTrue(pageFor(Intent(base).putExtra("EXTRA_ACTIVITY_CONFIG", config(4))) is AllRoundCompetitionFragment)
        // Config type 4 alone gives the all-round page; mandatoryActivityId 3 overrides it with
        // the love-pet page.
        assertTrue(pageFor(Intent(base).putExtra("EXTRA_ACTIVITY_CONFIG", config(4)).putExtra("mandatoryActivityId", 3)) is LovePetCompetitionFragment)

        // Type 9 has no page: the activity is expected to start RemindUpdateActivity with the
        // config and to finish itself.
        val controller = Robolectric.buildActivity(PreCompetitionActivity::class.java,
            Intent(base).putExtra("EXTRA_ACTIVITY_CONFIG", config(9))).setup()
        val started = shadowOf(controller.get()).nextStartedActivity
        assertEquals(RemindUpdateActivity::class.java.name, started.component!!.className)
        assertEquals("9.9.9", started.getParcelableExtra<ActivityConfig>("ActivityConfig")!!.upgradeVersion)
        assertTrue(controller.get().isFinishing)

        // The reminder is launched with the very intent it was started with.
        val remind = Robolectric.buildActivity(RemindUpdateActivity::class.java, started).setup().get()
        remind.findViewById<View>(R.id.updateTV).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("开始下载安装包", ShadowToast.getTextOfLatestToast())
        // The tap queues exactly one download.
        assertEquals(1, shadowOf(remind.getSystemService(DownloadManager::class.java)).requestCount)
    }

    @Test
    fun theStreakBarDrawsItsNewBoxesWhenTheirNumberChanges() {
        ApiConfig.baseUrl = "https://api.gameservice.example"
        (appContext() as QYGameApp).loginSource.cacheUser(User(colaId = "100", nickName = "me"))
        val controller = Robolectric.buildActivity(PreCompetitionActivity::class.java,
            Intent(appContext(), PreCompetitionActivity::class.java).putExtra("EXTRA_ACTIVITY_CONFIG", config(1))).setup()
        val page = controller.get().supportFragmentManager.findFragmentById(android.R.id.content)!!
        fun bar() = page.view?.findViewById<BoxProgressBar>(R.id.progressBar)
        // Waits until the bar has a width and every divider rect is wider than zero; waitFor comes
        // from the host test package.
        waitFor("the streak bar laid out") { (bar()?.width ?: 0) > 0 && bar()!!.getDividerRects().all { it.width() > 0 } }

        // The streak needs ten boxes now; the user leaves the page for a moment and comes back to it.
        servers.competition.players.values.forEach { it.total = 10 }
        // Pause through resume stands for the user leaving and returning; the page is expected to
        // pick up the new total of 10.
        controller.pause().stop().restart().start().resume()
        waitFor("the bar of ten boxes") { bar()!!.max == 10 }
        // Ten boxes have nine dividers between them, which are laid out only after max changes,
        // hence the second wait.
        waitFor("its nine dividers laid out") { bar()!!.getDividerRects().all { it.width() > 0 } }
        val dividers = bar()!!.getDividerRects()
        assertEquals(9, dividers.size)
        // Each divider must end before the next begins, and the last must end inside the bar's
        // background.
        assertTrue(dividers.zipWithNext().all { (a, b) -> a.right < b.left } && dividers.last().right < bar()!!.backgroundRect.right)
    }

    private fun appContext() = org.robolectric.RuntimeEnvironment.getApplication()
}

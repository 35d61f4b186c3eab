package com.iqiyi.cola.goldlottery

import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.TextView
import com.iqiyi.cola.R
import com.iqiyi.cola.host.SignedInApp
import com.iqiyi.net.ApiConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import standin.LotteryRoutes
import standin.StandInServers

/**
 * The gold lottery screen as GoldLotteryActivity.launch opens it: the ring of prizes and the draw button from the
 * lottery info; a full strip offers its VIP piece, and collecting it (/receiveReward) shows the reward dialog and
 * starts the strip again.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SignedInApp::class)
class GoldLotteryScreenTest {

    @get:Rule
    val servers = StandInServers()

    private val routes = LotteryRoutes()

    private fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!check() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16))
            Thread.sleep(10)
        }
    }

    @Test
    fun lotteryInfoIsShownAndAFullStripIsCollected() {
        // Frames only as the test clock moves (one a step): the screen's endless pulse would otherwise never let the
        // looper go idle.
        ShadowChoreographer.setPaused(true)
        routes.install(servers.https)
        ApiConfig.baseUrl = "https://api.gameservice.example"
        val player = routes.player("guest")
        player.goldNum = 250
        player.gainTimes = 10

        val from = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        GoldLotteryActivity.launch(from)
        val activity = Robolectric.buildActivity(GoldLotteryActivity::class.java, shadowOf(from).nextStartedActivity)
                .setup().get()
        val collect = { activity.findViewById<View>(R.id.could_get_fragment) }
        waitFor { collect()?.visibility == View.VISIBLE }

        assertEquals(View.VISIBLE, collect().visibility)
        assertEquals("金币x10", activity.findViewById<View>(R.id.lottery_one).findViewById<TextView>(R.id.name).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.no_free_lottery).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.has_no_money).visibility)

        activity.findViewById<View>(R.id.get).performClick()
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<GoldLotteryFragment>().single()
        waitFor { fragment.childFragmentManager.findFragmentByTag("LotterySuccessDialogfragment") != null }

        assertEquals(1, player.ownPieces)
        assertEquals(0, player.gainTimes)
        assertNotNull(fragment.childFragmentManager.findFragmentByTag("LotterySuccessDialogfragment") as? DialogFragment)
        assertEquals(View.GONE, collect().visibility)
        assertEquals("0/10", activity.findViewById<TextView>(R.id.lottery_time).text.toString())
    }
}

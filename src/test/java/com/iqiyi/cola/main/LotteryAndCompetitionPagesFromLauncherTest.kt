package com.iqiyi.cola.main

import android.support.v4.app.DialogFragment
import android.support.v7.widget.RecyclerView
import android.view.View
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.goldlottery.GoldLotteryActivity
import com.iqiyi.cola.goldlottery.GoldLotteryFragment
import com.iqiyi.cola.host.LauncherUser
import com.iqiyi.cola.host.ShadowServiceBinding
import com.iqiyi.cola.host.find
import com.iqiyi.cola.host.waitFor
import com.iqiyi.cola.passport.PassportFacade
import com.iqiyi.cola.supercompetition.ChallengeGame
import com.iqiyi.cola.supercompetition.PreCompetitionActivity
import com.iqiyi.cola.supercompetition.SuperCompetitionFragment
import com.iqiyi.cola.supercompetition.SuperCompetitionFragment2
import me.drakeet.multitype.MultiTypeAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A player signed in by SMS from the launcher, on the start's whole back end: a gold draw from the 赢VIP tab's
 * lottery shows its prize (the draw's result comes as the game socket's notice); the home's activity cards open the
 * super competition pages of both types (the streak competition and the championship).
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowServiceBinding::class])
class LotteryAndCompetitionPagesFromLauncherTest {

    @get:Rule
    val user = LauncherUser()

    /** The next test signs in anew (the passport keeps its session for the JVM's life). */
    @After
    fun signOut() {
        PassportFacade.logout()
        PassportFacade.setLoggedIn(false)
    }

    @Test
    fun aGoldDrawShowsItsPrize() {
        val main = user.signIn("13900138101")
        val me = (main.application as QYGameApp).loginSource.getCurrentUser()!!.colaId.toLong()
        waitFor("the app's game socket") { user.servers.gameSocket.isConnected(me) }
        user.tapTab("赢VIP")
        val lottery = user.servers.lottery
        waitFor("the player's gold") { lottery.players.keys.any { it != "guest" } }
        lottery.players.filterKeys { it != "guest" }.values.single().goldNum = 100
        main.findViewById<View>(R.id.lottery_btn).performClick()
        val screen = user.open(main, GoldLotteryActivity::class.java).get()
        waitFor("a gold draw offered") { screen.findViewById<View>(R.id.no_free_lottery).visibility == View.VISIBLE }

        screen.findViewById<View>(R.id.lottery_btn).performClick()
        val page = screen.supportFragmentManager.fragments.filterIsInstance<GoldLotteryFragment>().single()
        waitFor("the prize dialog") {
            (page.childFragmentManager.findFragmentByTag("LotterySuccessDialogfragment") as? DialogFragment)?.view?.let { find(it, "VIP碎片") } != null
        }
    }

    @Test
    fun theHomesActivityCardsOpenBothSuperCompetitionPages() {
        user.servers.games.modules += mapOf("moduleType" to 4, "moduleDeliver" to "activity", "moduleList" to listOf(
                mapOf("actionType" to 1, "title" to "连胜挑战赛"), mapOf("actionType" to 2, "title" to "超级锦标赛")))
        val main = user.signIn("13900138102")
        user.tapTab("互动")
        for ((title, type) in listOf("连胜挑战赛" to SuperCompetitionFragment::class.java, "超级锦标赛" to SuperCompetitionFragment2::class.java)) {
            var card: View? = null
            waitFor("the card $title") { card = find(main.window.decorView, title)?.parent as? View; card != null }
            card!!.performClick()
            val competition = user.open(main, PreCompetitionActivity::class.java)
            assertEquals(type, competition.get().supportFragmentManager.findFragmentById(android.R.id.content)?.javaClass)
            val list = competition.get().findViewById<RecyclerView>(R.id.recyclerView)
            waitFor("the $title page") { (list.adapter as? MultiTypeAdapter)?.items?.any { it is ChallengeGame && it.gameName == "连胜对决" } == true }
            user.back(competition)
        }
    }
}

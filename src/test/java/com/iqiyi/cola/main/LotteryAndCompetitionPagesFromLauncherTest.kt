package com.iqiyi.cola.main

import android.Manifest
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.competitionroom.CompetitionHomeActivity
import com.iqiyi.cola.competitionroom.CompetitionRoomWaitActivity
import com.iqiyi.cola.game.GameActivity
import com.iqiyi.cola.goldlottery.GoldLotteryActivity
import com.iqiyi.cola.goldlottery.GoldLotteryFragment
import com.iqiyi.cola.host.LauncherUser
import com.iqiyi.cola.host.Screen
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
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import standin.GameSocketServer
import java.time.Duration

/**
 * A player signed in by SMS from the launcher, on the start's whole back end: a gold draw from the 赢VIP tab's
 * lottery shows its prize (the draw's result comes as the game socket's notice); the home's activity cards open the
 * super competition pages of both types (the streak competition and the championship); gold collected on 赢VIP pays a
 * competition room's entry, and the entry is taken from it; its competition room card
 * seats the player, and its inning plays with no exception dialog (the server tells the room all seats are ready); after
 * the last inning's result and ranking the ranking's next room seats them there.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowServiceBinding::class])
@LazyApplication(LazyApplication.LazyLoad.ON)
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

    @Test
    fun goldCollectedOnWinVipPaysACompetitionsEntry() {
        user.servers.games.publishGame(72, "Hunt", "1", 3, 0, mapOf("main.js" to "hunt"))
        user.servers.games.modules += mapOf("moduleType" to 4, "moduleDeliver" to "activity", "moduleList" to listOf(
                mapOf("actionType" to 5, "title" to "竞赛房")))
        user.servers.gameSocket.cptGameIds = listOf(72)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val main = user.signIn("13900138104")
        val id = (main.application as QYGameApp).loginSource.getCurrentUser()!!.colaId.toLong()
        // The gold fallen on 赢VIP (a whole cycle: 10 minutes at 1 a minute, 20 at 2) collected.
        user.tapTab("赢VIP")
        val vip = main.supportFragmentManager.fragments.filterIsInstance<VipFragment>().single()
        fun gold() = vip.view?.findViewById<TextView>(R.id.jinbi_num)?.text?.toString()
        waitFor("the fallen gold") { vip.view?.findViewById<TextView>(R.id.collect_gold_text_num)?.text?.toString() == "50" }
        vip.view!!.findViewById<View>(R.id.collect_gold_aera).performClick()
        waitFor("the gold collected") { gold() == "50" }

        user.tapTab("互动")
        var card: View? = null
        waitFor("the card 竞赛房") { card = find(main.window.decorView, "竞赛房")?.parent as? View; card != null }
        card!!.performClick()
        val home = user.open(main, CompetitionHomeActivity::class.java)
        waitFor("the gold on the home") { Screen.texts(home.get()).contains("50") }
        home.get().findViewById<View>(R.id.bt_game).performClick()
        waitFor("the room opened") { shadowOf(home.get()).peekNextStartedActivity() != null }
        val room = user.open(home.get(), CompetitionRoomWaitActivity::class.java)
        waitFor("the seat") { user.servers.gameSocket.cptRoomOf(id) != null }

        // The entry (10, as the home asks) is taken from it.
        user.back(room)
        user.back(home)
        user.tapTab("互动")
        user.tapTab("赢VIP")
        waitFor("the gold less the entry") { gold() == "40" }
    }

    @Test
    fun afterTheLastInningTheRankingOpensTheNextRoom() {
        user.servers.games.publishGame(72, "Hunt", "1", 3, 0, mapOf("main.js" to "hunt"))
        user.servers.games.modules += mapOf("moduleType" to 4, "moduleDeliver" to "activity", "moduleList" to listOf(
                mapOf("actionType" to 5, "title" to "竞赛房")))
        val socket = user.servers.gameSocket
        socket.cptGameIds = listOf(72)
        // The user allowed the mic (the room asks for it before seating).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val main = user.signIn("13900138103")
        val me = (main.application as QYGameApp).loginSource.getCurrentUser()!!
        val id = me.colaId.toLong()
        // The player and their gold (the home's entry fee, the ranking's next room); a rival from another phone.
        user.servers.competition.player(me.authCookie).apply { colaId = me.colaId; nickName = "hunter" }
        user.servers.lottery.player(me.authCookie).goldNum = 100
        user.servers.competition.player("rival").apply { colaId = "2002"; nickName = "rival" }
        socket.cptPlayers[id] = GameSocketServer.CptPlayer(id, "hunter")
        socket.cptPlayers[2002] = GameSocketServer.CptPlayer(2002, "rival")
        user.tapTab("互动")
        var card: View? = null
        waitFor("the card 竞赛房") { card = find(main.window.decorView, "竞赛房")?.parent as? View; card != null }
        card!!.performClick()
        val home = user.open(main, CompetitionHomeActivity::class.java).get()
        waitFor("the gold on the home") { Screen.texts(home).contains("100") }
        home.findViewById<View>(R.id.bt_game).performClick()
        waitFor("the room opened") { shadowOf(home).peekNextStartedActivity() != null }
        val room = user.open(home, CompetitionRoomWaitActivity::class.java)
        waitFor("the seat") { socket.cptRoomOf(id) != null }
        val cpt = socket.cptRoomOf(id)!!
        socket.cptFromElsewhere(2002, "CptEnterRoomReq", "{\"mcuState\": 0, \"cptRoomId\": ${cpt.cptRoomId}}")

        // The server opens the last inning in a game room it makes; the game ends, the container shows the result, then the ranking.
        cpt.inning = 3
        var gameRoom = 0L
        user.servers.match.onRoomMade { r -> gameRoom = r.roomId; socket.openCompetition(cpt.cptRoomId, 2, r.roomId) }
        listOf("$id", "2002").forEach { user.servers.match.matchFromElsewhere(it, 72) }
        var container: String? = null
        waitFor("the game container") { container = shadowOf(main.application).peekNextStartedActivity()?.component?.className; container?.contains("GameActivity") == true }
        @Suppress("UNCHECKED_CAST")
        val game = user.open(room.get(), Class.forName(container!!) as Class<GameActivity>).get()
        GameActivity.sendToNative(10, "{\"cmd\":\"GAME_STATE_CHANGED\",\"content\":\"STARTED\"}")
        socket.endCptInning(cpt.cptRoomId, gameRoom, mapOf(id to 30, 2002L to 12))
        fun shown(tag: String, button: Int) = game.supportFragmentManager.findFragmentByTag(tag)?.view?.findViewById<View>(button)?.takeIf { it.visibility == View.VISIBLE }
        waitFor("the result") { shown("competitionEndDialogFragment", R.id.bt_ok) != null }
        shown("competitionEndDialogFragment", R.id.bt_ok)!!.performClick()
        waitFor("the ranking's next room") { (shown("competitionEndRankDialogFragment", R.id.bt_next) as? TextView)?.text == "开启下一场(20金币)" }
        shown("competitionEndRankDialogFragment", R.id.bt_next)!!.performClick()

        // The container hands the room (singleTask) its next-room action; the room's ready answer comes back to it too.
        room.newIntent(shadowOf(game).nextStartedActivity)
        waitFor("the next room") { shadowOf(room.get()).peekNextStartedActivity() != null }
        room.newIntent(shadowOf(room.get()).nextStartedActivity)
        waitFor("seated in the next room") { socket.cptRoomOf(id).let { it != null && it !== cpt } }
        waitFor("only my seat taken") { find(room.get().findViewById(R.id.user_one), "hunter") != null &&
                room.get().findViewById<View>(R.id.user_two).findViewById<View>(R.id.user_info).visibility == View.GONE }
        // Well past the room's wait for the game (12 s after its countdown): the server said all seats were ready.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12))
        assertNull(room.get().supportFragmentManager.findFragmentByTag("CompetitionExceptionDialogfragment"))
    }
}

package com.iqiyi.cola.game

import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.TextView
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.api.ApiBaseParamInterceptor
import com.iqiyi.cola.game.asset.GameAssetManager
import com.iqiyi.cola.game.model.GameResult
import com.iqiyi.cola.game.widget.GameResultDialogFragment
import com.iqiyi.cola.host.ShadowServiceBinding
import com.iqiyi.cola.models.User
import io.reactivex.schedulers.Schedulers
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
import standin.ChatRoutes
import standin.FriendRoutes
import standin.GameResultRoutes
import standin.GameRoutes
import standin.MatchRoutes
import standin.StandInServers
import java.time.Duration

/**
 * The result screens, from the results the server stored for the room: the 1v1 GameResultDialog (rank change,
 * win streak, gold, then its countdown closes the game's screen) and the team GameResultDialogFragment (one row
 * a player, names from the user service; "again" checks stamina and reopens the game's start with the team
 * room). Runs under the manifest's QYGameApp, signed in as MainActivity signs in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowServiceBinding::class])
class GameResultTest {

    @get:Rule
    val servers = StandInServers()
    private val games = GameRoutes()
    private val friends = FriendRoutes()
    private val chat = ChatRoutes()
    private lateinit var matches: MatchRoutes
    private lateinit var app: QYGameApp
    private lateinit var me: User
    private val gameId = 91

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication() as QYGameApp
        games.install(servers.https)
        friends.install(servers.https)
        chat.install(servers.https)
        GameResultRoutes(friends).install(servers.https)
        matches = MatchRoutes(servers.https).install(servers.https)
        games.publishGame(gameId, "Tetra", "1", 1, 2, mapOf("main.js" to "tetra"))
        GameAssetManager.getInstance(app).loadNewGameIndex().subscribeOn(Schedulers.io()).blockingGet()
        var user: User? = null
        app.loginSource.loginByCookie("cookie-$gameId").subscribe({ user = it }, { throw it })
        waitFor("the sign-in") { user != null }
        me = user!!
        ApiBaseParamInterceptor.getInstance().putUserParams(me)
    }

    private fun waitFor(what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!check() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
        if (!check()) throw AssertionError("never saw $what")
    }

    private fun host(): FragmentActivity {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java)
        controller.get().setTheme(R.style.AppTheme)
        return controller.setup().get()
    }

    /** A room the server made from matched players, and the results the game server stored for it at its end. */
    private fun endedRoom(players: List<String>, results: List<Map<String, Any>>): Long {
        matches.setPlayersPerRoom(gameId, players.size)
        players.forEach { matches.matchFromElsewhere(it, gameId) }
        val roomId = matches.rooms.values.single().roomId
        matches.gameEnded(roomId, results)
        return roomId
    }

    private fun result(colaId: String, win: Int, rank: Int, streak: Int = 0) = mapOf(
        "colaId" to colaId, "winnerOrLoser" to win, "rank" to rank, "winningStreak" to streak, "globalRank" to rank,
        "levelInfo" to mapOf("gameLevelName" to "青铜", "aheadGameLevelName" to "青铜", "star" to 2, "aheadStar" to 1, "incrStar" to 1),
        "goldCoinInfo" to mapOf("baseGoldCoin" to 10, "totalCoinPlus" to 30, "userLevelPlusRate" to 1.5,
            "signInPlusRate" to 2.0, "gameLevelPlusRate" to 1.0))

    @Test
    fun theOneVersusResultShowsTheRankChangeAndGoldThenCloses() {
        val roomId = endedRoom(listOf(me.colaId, "2002"), listOf(result(me.colaId, 1, 100, 3), result("2002", -1, 300)))
        val activity = host()
        val dialog = GameResultDialog.newInstance(gameId, roomId, 120, GameResult(1))
        dialog.show(activity.supportFragmentManager, "result")
        fun text(id: Int) = dialog.view!!.findViewById<TextView>(id).text.toString()

        waitFor("the rank") { dialog.view != null && text(R.id.rank_num) == "100" }
        assertEquals("20", text(R.id.rank_level))
        assertEquals("3连胜", text(R.id.continue_success))
        assertEquals("+30", text(R.id.gold_num))
        assertTrue(text(R.id.game_name).contains("Tetra"))
        // The star timeline ends in the 3-2-1 countdown, which closes the game's screen.
        waitFor("the countdown's end") { activity.isFinishing }
    }

    @Test
    fun theTeamResultListsThePlayersAndAgainReturnsToTheTeamRoom() {
        friends.person("cookie-$gameId").apply { colaId = me.colaId; nickName = "Me" }.friends.add("2002")
        friends.person("ann").apply { colaId = "2002"; nickName = "Ann" }
        // The stamina the server keeps for the cookie the player signed in with.
        chat.stamina["cookie-$gameId"] = 5
        val roomId = endedRoom(listOf(me.colaId, "2002"), listOf(result("2002", 1, 1), result(me.colaId, 1, 2)))
        val activity = host()
        val dialog = GameResultDialogFragment.newInstance(gameId.toLong(), "$roomId", 7001, arrayListOf(me.colaId, "2002"), "Tetra")
        dialog.show(activity.supportFragmentManager, "team")
        fun name(row: Int) = dialog.view!!.findViewById<View>(row).findViewById<TextView>(R.id.name).text.toString()

        waitFor("the rows") { dialog.view != null && name(R.id.user_one) == "Ann" }
        assertEquals("Me", name(R.id.user_two))

        dialog.view!!.findViewById<View>(R.id.again).performClick()
        waitFor("the game's start") { activity.isFinishing }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(PreGameActivity::class.java.name, next.component!!.className)
        assertEquals(2, next.getIntExtra("teamAction", -1))
        assertEquals(7001L, next.getLongExtra("teamRoomId", -1))
        assertEquals(gameId, next.getIntExtra("gameId", -1))
    }
}

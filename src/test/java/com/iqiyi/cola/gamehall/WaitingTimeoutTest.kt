/*
 * Drives WaitingActivity under Robolectric with a four-member team and checks how it ends. setUp
 * publishes game 71 on the game routes, loads the game index, and reads game 71's detail from the
 * database, which openWaiting puts in the intent. Each test then posts EventBus events and pumps
 * the main looper in real time with idleFor. It checks whether the page is finishing, the toast
 * text, the next started activity or the seat views.
 */
package com.iqiyi.cola.gamehall

import android.content.Intent
import android.os.Looper
import android.view.View
import com.google.gson.Gson
import com.iqiyi.cola.R
import com.iqiyi.cola.game.asset.GameAssetManager
import com.iqiyi.cola.game.asset.GameDetail
import com.iqiyi.cola.game.asset.GameMetaDatabase
import com.iqiyi.cola.game.asset.GameStartConfig
import com.iqiyi.cola.game.asset.RoleInfo
import com.iqiyi.cola.game.event.GameStartConfigEvent
import com.iqiyi.cola.gamehall.event.GameSyncEvent
import com.iqiyi.cola.gamehall.event.TeamRoomEvent
import com.iqiyi.cola.gamehall.model.TeamMemberInfo
import com.iqiyi.cola.gamehall.model.TeamRoomInfo
import com.iqiyi.cola.host.ShadowServiceBinding
import com.iqiyi.cola.models.GameSyncMsg
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
import org.robolectric.shadows.ShadowToast
import standin.GameRoutes
import standin.StandInServers

/**
 * The team hall's wait (WaitingActivity, as GameHallActivity opens it once the team is full): with four
 * members seated it waits about 10 s for the game's start notice and then gives up and closes; a start notice
 * stops that wait, and the start config that follows opens the game container with the seats' offsets; a
 * member leaving stops it too and empties that seat.
 * Runs under the manifest's QYGameApp, started as StartChainTest starts it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowServiceBinding::class])
class WaitingTimeoutTest {

    @get:Rule
    val servers = StandInServers()
    private val games = GameRoutes()
    /**
     * Set only in setUp. openWaiting reads it, so openWaiting must not run before setUp.
     */
    private lateinit var game: GameDetail

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        games.install(servers.https)
        games.publishGame(71, "Team", "1", 1, 2, mapOf("main.js" to "team"))
        // subscribeOn(io) moves the index load off the test thread, which Robolectric runs as the
        // main thread, and blockingGet still waits for it to finish before the lookup below.
        GameAssetManager.getInstance(app).loadNewGameIndex().subscribeOn(Schedulers.io()).blockingGet()
        // The !! makes setUp fail if the loaded index has no game 71.
        game = Single.fromCallable { GameMetaDatabase.getInstance(app).gameDetailDao.findById(71)!! }
            .subscribeOn(Schedulers.io()).blockingGet()
    }

    /**
     * Only seat 0 gets true for the third argument; every other argument but colaId, name and seat
     * is fixed. For example, member(12, 1) gives colaId 12, name "player12", seat 1 and false.
     */
    private fun member(colaId: Long, seat: Int) =
        TeamMemberInfo(colaId, 0, seat == 0, 0, "player$colaId", 1, seat, 0, 1, null, 0, null)

    /** Opens the wait as GameHallActivity.navigateToWaiting does, with a full team. */
    private fun openWaiting(): WaitingActivity {
        // The same 700 is used again in the leave test's room and in its message.
        val team = TeamRoomInfo(listOf(member(11, 0), member(12, 1), member(13, 2), member(14, 3)), 700)
        val intent = Intent(RuntimeEnvironment.getApplication(), WaitingActivity::class.java).apply {
            putExtra("gameDetail", game)
            putExtra("teamRoomInfo", team)
            putParcelableArrayListExtra("teamRoleList", arrayListOf(RoleInfo(1, "knight", "", "", "", "")))
        }
        // setup() takes the activity through create, start and resume, so any wait it starts
        // begins here.
        return Robolectric.buildActivity(WaitingActivity::class.java, intent).setup().get()
    }

    /**
     * Waits in wall-clock time, not on Robolectric's clock. Each pass runs the main looper's ready
     * tasks and then sleeps 50 ms. until() is checked before every pass, so with the default it
     * runs the whole span; idleFor(5_000) makes about 100 passes.
     */
    private fun idleFor(millis: Long, until: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + millis
        while (!until() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    @Test
    fun aFullTeamWithoutAStartNoticeGivesUpAfterTheTimeout() {
        val page = openWaiting()
        idleFor(5_000)
        // At 5 s the page is still open, so the give-up must come between 5 s and the 14 s reached
        // by the next wait.
        assertFalse(page.isFinishing)
        idleFor(9_000) { page.isFinishing }
        assertTrue(page.isFinishing)
        assertEquals("进入游戏失败", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theStartNoticeStopsTheWaitAndTheStartConfigOpensTheGame() {
        val page = openWaiting()
        // The same message goes into the start config posted below.
        val start = GameSyncMsg(71, "", "IGGameStartNotify", 9100)
        // What GameController posts on the socket's start notice (sticky there), then once the room is read.
        EventBus.getDefault().post(GameSyncEvent(start))
        // 11 s is longer than the page's give-up wait, so the page staying open shows that the
        // notice stopped it.
        idleFor(11_000)
        assertFalse(page.isFinishing)

        EventBus.getDefault().post(GameStartConfigEvent(GameStartConfig(game, start, listOf())))
        idleFor(2_000) { page.isFinishing }
        assertTrue(page.isFinishing)
        // nextStartedActivity returns the intent the page started, or null if it started none.
        val container = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertTrue(container.component!!.className.startsWith("com.iqiyi.cola.game."))
        assertEquals(71, container.getParcelableExtra<GameStartConfig>("gameStartConfig")!!.gameModel.gameId)
        assertNotNull(container.getFloatArrayExtra("four_players_game_translationY"))
    }

    @Test
    fun backLeavesTheWaitOnceTheStartNoticeHasCome() {
        val page = openWaiting()
        // Nothing idles the looper between this post and the back press.
        EventBus.getDefault().post(GameSyncEvent(GameSyncMsg(71, "", "IGGameStartNotify", 9100)))
        page.onBackPressed()
        assertTrue(page.isFinishing)
    }

    @Test
    fun aMemberLeavingTheFullTeamEmptiesTheSeatAndStopsTheWait() {
        val page = openWaiting()
        // The room after the leave keeps seats 0 to 2, so member 14 in seat 3 is gone. Its JSON
        // becomes the notice's body.
        val left = TeamRoomInfo(listOf(member(11, 0), member(12, 1), member(13, 2)), 700)
        EventBus.getDefault().post(TeamRoomEvent(GameSyncMsg(71, Gson().toJson(left), "IGTMLeaveNotify", 700)))
        idleFor(11_000)
        assertFalse(page.isFinishing)
        assertEquals(View.GONE, page.findViewById<View>(R.id.seat4).findViewById<View>(R.id.genderIv).visibility)
    }
}

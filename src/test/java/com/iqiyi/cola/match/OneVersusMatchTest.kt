package com.iqiyi.cola.match

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.DeadObjectException
import android.os.Looper
import com.iqiyi.cola.AppConfigurator
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.game.GameActivity
import com.iqiyi.cola.game.GameSyncService
import com.iqiyi.cola.game.GameSyncService2
import com.iqiyi.cola.game.IGameConnCallback
import com.iqiyi.cola.game.IGameConnInterface
import com.iqiyi.cola.game.PreGameActivity
import com.iqiyi.cola.game.asset.GameAssetManager
import com.iqiyi.cola.game.asset.GameStartConfig
import com.iqiyi.cola.game.event.ReceiveFromGameEvent
import com.iqiyi.cola.gamehall.model.PhysicalItem
import com.iqiyi.cola.host.ShadowServiceBinding
import com.iqiyi.cola.main.MainTabTitleView
import com.iqiyi.cola.models.GameSyncMsg
import com.iqiyi.cola.models.User
import com.iqiyi.cola.game.GameController
import io.reactivex.schedulers.Schedulers
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
import standin.GameRoutes
import standin.GameSocketServer
import standin.MatchRoutes
import standin.StandInServers
import java.time.Duration

/**
 * The 1v1 match as a player starts it from a game's deep link: OneVersusActivity asks the server to match
 * (matchGamePlayer); once the server has paired two players its game socket sends the start notice, the page
 * reads the room, and GameController.startGameWithRoomInfo opens the game container (a GameActivity of the
 * game process) with the start config. In the container, the game's messages reach the socket through
 * GameSyncService / IGameConnInterface, and the socket's reach the game. Backing out of a match cancels it.
 * Runs under the manifest's QYGameApp, started as StartChainTest starts it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowServiceBinding::class])
class OneVersusMatchTest {

    @get:Rule
    val servers = StandInServers()
    private val games = GameRoutes()
    private lateinit var matches: MatchRoutes
    private var socket: GameSocketServer? = null
    private lateinit var app: QYGameApp
    private val gameId = 61

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication() as QYGameApp
        games.install(servers.https)
        matches = MatchRoutes(servers.https).install(servers.https)
        games.publishGame(gameId, "Duel", "1", 0, 2, mapOf("main.js" to "duel"))
        GameAssetManager.getInstance(app).loadNewGameIndex().subscribeOn(Schedulers.io()).blockingGet()
        MainTabTitleView.physicalItem = PhysicalItem(staminaPoints = 10)
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // The game processes' sync services, as Android creates them when GameController binds one.
        for (cls in listOf(GameSyncService::class.java, GameSyncService2::class.java)) {
            val intent = Intent(app, cls)
            val service = Robolectric.buildService(cls, intent).create().get()
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(app, cls), service.onBind(intent))
        }
    }

    @After
    fun tearDown() {
        GameController.disconnect()
        socket?.stop()
    }

    private fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!what() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        assertTrue(what())
    }

    /** Signs in as MainActivity does once the passport has a cookie. */
    private fun signIn(): User {
        var user: User? = null
        app.loginSource.loginByCookie("cookie-$gameId").subscribe({ user = it }, { throw it })
        waitFor { user != null }
        return user!!
    }

    /**
     * The deep link through PreGameActivity, then the 1v1 page it opens. Without the chat room the game
     * container is the only screen the start opens (with it, the chat screen goes first and opens the game).
     */
    private fun openMatchPage(): OneVersusActivity {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("cola://com.iqiyi.cola/game?gameId=$gameId&isOpenChatRoom=0"))
        val pre = Robolectric.buildActivity(PreGameActivity::class.java, link).setup().get()
        waitFor { pre.isFinishing }
        val next = shadowOf(pre).nextStartedActivity
        return Robolectric.buildActivity(OneVersusActivity::class.java, next).setup().get()
    }

    @Test
    fun matchedPlayersGetARoomAndTheGameContainerRelaysTheirMessages() {
        val me = signIn()
        val server = GameSocketServer().start(2080)
        socket = server
        matches.onRoomMade { room -> room.colaIds.forEach { server.push(it.toLong(), "IGGameStartNotify", "", room.roomId, room.gameId) } }
        // MainActivity's next step after signing in: the game socket.
        AppConfigurator.configureSocket(app, me)
        waitFor { server.isConnected(me.colaId.toLong()) }

        val page = openMatchPage()
        // The game's zip is fetched, then the match is asked for.
        waitFor { matches.matchRequests.isNotEmpty() }
        assertEquals(me.colaId, matches.matchRequests[0]["colaId"])
        assertEquals("$gameId", matches.matchRequests[0]["gameId"])

        // Another phone's player asks for the same game: the server makes the room and sends the start notice.
        matches.matchFromElsewhere("2002", gameId)
        val room = matches.rooms.values.single()

        // The page reads the room and, after its 2 s show of the players, the game container opens.
        var container: Intent? = null
        waitFor {
            while (container == null) {
                val started = shadowOf(app).nextStartedActivity ?: break
                // Only the page's own game start may open a screen: no second 1v1 page.
                assertTrue("started ${started.component}", started.component?.className != OneVersusActivity::class.java.name)
                if (started.component?.className?.contains("GameActivity") == true) container = started
            }
            container != null
        }
        val config = container!!.getParcelableExtra<GameStartConfig>("gameStartConfig")!!
        assertEquals(gameId, config.gameModel.gameId)
        assertEquals(room.roomId, config.startGameSyncMsg.roomId)
        assertEquals(listOf(me.colaId, "2002"), config.userInfoList.map { it.colaId })
        assertTrue(page.isFinishing)

        // The container, in its process: the game gets its start params and the room's start notice.
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(container!!.component!!.className) as Class<GameActivity>
        Robolectric.buildActivity(cls, container).setup()
        waitFor { Cocos2dxJavascriptJavaBridge.evaluatedScripts().any { it.contains("IGGameStartNotify") && it.contains("${room.roomId}") } }

        // The game says it started, then sends a move: it reaches the game server.
        GameActivity.sendToNative(10, GameSyncMsg(gameId, "STARTED", "GAME_STATE_CHANGED", room.roomId).toJson())
        GameActivity.sendToNative(10, GameSyncMsg(gameId, "move:1", "IGGameSyncReq", room.roomId, me.colaId).toJson())
        waitFor { server.received.any { it.cmd == "IGGameSyncReq" && it.content == "move:1" && it.roomId == room.roomId } }

        // The opponent's move comes over the socket and reaches the game.
        server.push(me.colaId.toLong(), "IGGameSyncNotify", "move:2", room.roomId, gameId)
        waitFor { Cocos2dxJavascriptJavaBridge.evaluatedScripts().any { it.contains("IGGameSyncNotify") && it.contains("move:2") } }
    }

    @Test
    fun backingOutOfAMatchCancelsIt() {
        val me = signIn()
        val page = openMatchPage()
        waitFor { matches.matchRequests.isNotEmpty() }
        assertEquals(listOf(me.colaId), matches.waitingFor(gameId))
        // The page has the match's answer too (a back before it has no match to cancel), as a user's back comes later.
        val started = OneVersusActivity::class.java.getDeclaredField("matchStarted").apply { isAccessible = true }
        waitFor { started.getBoolean(page) }

        page.onBackPressed()
        waitFor { matches.cancels.isNotEmpty() }
        assertEquals("$gameId", matches.cancels[0]["gameId"])
        assertTrue(matches.waitingFor(gameId).isEmpty())
        assertTrue(page.isFinishing)
        assertNull(matches.rooms.values.firstOrNull())
    }

    @Test
    fun aGameClientThatDiesMidMessageLeavesTheServiceRelayingTheNext() {
        val service = Robolectric.buildService(GameSyncService::class.java).create()
        val seen = mutableListOf<String>()
        // The main process's callback, whose process dies during the first message (then it is back).
        (service.get().onBind(Intent()) as IGameConnInterface).registerCallback(object : IGameConnCallback.IGameConnCallbackStub() {
            override fun onReceiveFromGame(event: ReceiveFromGameEvent) {
                if (event.msgId == 1) throw DeadObjectException()
                seen += event.gameSyncMsg.content
            }
        })
        EventBus.getDefault().post(ReceiveFromGameEvent(1, GameSyncMsg(gameId, "move:1", "IGGameSyncReq")))
        EventBus.getDefault().post(ReceiveFromGameEvent(2, GameSyncMsg(gameId, "move:2", "IGGameSyncReq")))
        service.destroy()
        assertEquals(listOf("move:2"), seen)
    }
}

package com.iqiyi.cola.competitionroom

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.iqiyi.cola.AppConfigurator
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.competitionroom.view.CompetitionUserItemView
import com.iqiyi.cola.competitionroom.model.CptReadyAction
import com.iqiyi.cola.game.GameActivity
import com.iqiyi.cola.game.GameController
import com.iqiyi.cola.game.GameSyncService
import com.iqiyi.cola.game.GameSyncService2
import com.iqiyi.cola.game.asset.GameAssetManager
import com.iqiyi.cola.game.asset.GameStartConfig
import com.iqiyi.cola.host.ShadowServiceBinding
import com.iqiyi.cola.main.data.SelectedIndexHolder
import com.iqiyi.cola.models.User
import com.iqiyi.cola.supercompetition.jumpFromType
import io.reactivex.schedulers.Schedulers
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import standin.AppApiServer
import standin.CompetitionRoutes
import standin.GameRoutes
import standin.GameSocketServer
import standin.MatchRoutes
import standin.StandInServers
import standin.UpdateRoutes
import java.time.Duration

/**
 * The competition waiting room as a player reaches it: the home's "start" asks the game socket for a room
 * (CptReadyReq), the ready answer opens the room, the room enters it (CptEnterRoomReq) and its seats fill from
 * the server's answer and from the enter / leave notices of the other players; leaving goes through the leave
 * dialog (CptLeaveRoomReq). Quick chat phrases come over HTTP and go to the room over the socket (CompChatMsgReq),
 * the others' chat shows at their seats; the mic button turns the voice off and on (CptMcuStateReq). A flower for another seat is paid in gold (/v1/chat/sendGift) and refused without it.
 * The inning opens (CptOpeningNotify), the game starts through GameController once the countdown has run, its
 * result shows in the room (the game's stop recycles its process), and the game's quit action leaves the competition.
 * Runs under the manifest's QYGameApp with the game socket stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowServiceBinding::class])
class CompetitionRoomWaitTest {

    @get:Rule
    val servers = StandInServers()
    private val games = GameRoutes()
    private val routes = servers.competition
    private lateinit var socket: GameSocketServer
    private lateinit var app: QYGameApp
    private val gameId = 71

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication() as QYGameApp
        games.install(servers.https)
        routes.install(servers.https)
        games.publishGame(gameId, "Hunt", "1", 3, 0, mapOf("main.js" to "hunt"))
        GameAssetManager.getInstance(app).loadNewGameIndex().subscribeOn(Schedulers.io()).blockingGet()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        for (cls in listOf(GameSyncService::class.java, GameSyncService2::class.java)) {
            val intent = Intent(app, cls)
            val service = Robolectric.buildService(cls, intent).create().get()
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(app, cls), service.onBind(intent))
        }
        socket = servers.paysFrom(GameSocketServer().start(2080))
        socket.cptGameIds = listOf(gameId)
    }

    /** Every screen a test opens, closed again at its end so none of them hears the next test's notices. */
    private val opened = mutableListOf<org.robolectric.android.controller.ActivityController<*>>()

    private fun <T : android.app.Activity> open(cls: Class<T>, intent: Intent?): T =
        Robolectric.buildActivity(cls, intent).also { opened.add(it) }.setup().get()

    @After
    fun tearDown() {
        opened.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        GameController.disconnect()
        socket.stop()
    }

    private fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!what() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        assertTrue(what())
    }

    /** Signs in and connects the game socket, as MainActivity does. */
    private fun signIn(): User {
        var user: User? = null
        app.loginSource.loginByCookie("cookie-$gameId").subscribe({ user = it }, { throw it })
        waitFor { user != null }
        AppConfigurator.configureSocket(app, user!!)
        waitFor { socket.isConnected(user!!.colaId.toLong()) }
        socket.cptPlayers[user!!.colaId.toLong()] = GameSocketServer.CptPlayer(user!!.colaId.toLong(), "hunter")
        socket.cptPlayers[2002] = GameSocketServer.CptPlayer(2002, "rival")
        routes.player("cookie-$gameId").apply { colaId = user!!.colaId; nickName = "hunter"; wallet.goldNum = 100 }
        return user!!
    }

    /** The competition home (jump type 5), its start button, and the room the ready answer opens. */
    private fun openRoom(): CompetitionRoomWaitActivity {
        val next = openRoomIntent()
        assertEquals(CompetitionRoomWaitActivity::class.java.name, next.component!!.className)
        return open(CompetitionRoomWaitActivity::class.java, next)
    }

    private fun seat(room: CompetitionRoomWaitActivity, id: Int) = room.findViewById<CompetitionUserItemView>(id)
    private fun nick(room: CompetitionRoomWaitActivity, id: Int) = seat(room, id).findViewById<TextView>(R.id.nick_name).text.toString()

    @Test
    fun seatsFillFromTheRoomNoticesTheMicTurnsOffAndOnAndLeavingFreesTheSeat() {
        val me = signIn().colaId.toLong()
        val room = openRoom()
        waitFor { socket.cptRoomOf(me) != null }
        val cpt = socket.cptRoomOf(me)!!
        waitFor { nick(room, R.id.user_one) == "hunter" }

        // Another phone's player enters: the notice seats them.
        socket.cptFromElsewhere(2002, "CptEnterRoomReq", "{\"mcuState\": 0, \"cptRoomId\": ${cpt.cptRoomId}}")
        waitFor { nick(room, R.id.user_two) == "rival" }
        assertEquals(View.VISIBLE, seat(room, R.id.user_two).findViewById<View>(R.id.user_info).visibility)

        // They leave: their seat is cleared.
        socket.cptFromElsewhere(2002, "CptLeaveRoomReq", "{\"cptRoomId\": ${cpt.cptRoomId}}")
        waitFor { seat(room, R.id.user_two).findViewById<View>(R.id.user_info).visibility == View.GONE }

        // The mic button turns the voice off and on again (the room hears CptMcuStateReq).
        waitFor { cpt.mcuStates[me] == 1 }
        room.findViewById<View>(R.id.voice_mic_status).performClick()
        waitFor { cpt.mcuStates[me] == 2 }
        assertTrue(micMuted())
        room.findViewById<View>(R.id.voice_mic_status).performClick()
        waitFor { cpt.mcuStates[me] == 1 }
        assertTrue(!micMuted())

        // Back offers to leave (naming the entry fee the seat took, which is lost); confirming leaves the room.
        room.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = room.supportFragmentManager.findFragmentByTag("CompetitionLeaveRoomDialogfragment") as LeaveRoomDialogFragment
        assertTrue(dialog.view!!.findViewById<TextView>(R.id.describe).text.contains("${routes.entryGold}金币"))
        dialog.view!!.findViewById<View>(R.id.leave_room).performClick()
        waitFor { socket.received.any { it.cmd == "CptLeaveRoomReq" } }
        assertTrue(room.isFinishing)
        waitFor { socket.cptRoomOf(me) == null }
        assertNull(socket.cptRoomOf(me))
    }

    /** Another phone's player takes the next seat. */
    private fun rivalEnters(room: CompetitionRoomWaitActivity, cptRoomId: Long) {
        socket.cptFromElsewhere(2002, "CptEnterRoomReq", "{\"mcuState\": 0, \"cptRoomId\": $cptRoomId}")
        waitFor { nick(room, R.id.user_two) == "rival" }
    }

    @Test
    fun quickChatGoesToTheRoomAndAFlowerIsPaidInGoldOrRefusedWithoutIt() {
        val me = signIn().colaId.toLong()
        UpdateRoutes().install(servers.https)
        val rival = routes.player("rival").apply { colaId = "2002"; nickName = "rival" }
        val wallet = routes.player("cookie-$gameId").wallet
        val room = openRoom()
        val roomOpenedAt = System.currentTimeMillis()
        waitFor { socket.cptRoomOf(me) != null }
        val cpt = socket.cptRoomOf(me)!!
        rivalEnters(room, cpt.cptRoomId)

        // The quick chat button lists the phrases the server offers (/v1/comp/room/getQuickChatMsg).
        room.findViewById<View>(R.id.quick_chat).performClick()
        val list = room.findViewById<android.support.v7.widget.RecyclerView>(R.id.quick_recycleview)
        waitFor { list.childCount == 2 }
        assertEquals(View.VISIBLE, room.findViewById<View>(R.id.quickly_chat_area).visibility)
        // A phrase within 3 s of the last one (the room's opening counts) is refused; past that it goes out.
        while (System.currentTimeMillis() - roomOpenedAt < 3_500) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(50) }
        list.getChildAt(0).findViewById<View>(R.id.chat_content).performClick()
        waitFor { socket.received.any { it.cmd == "CompChatMsgReq" } }
        val sent = socket.received.first { it.cmd == "CompChatMsgReq" }
        assertTrue(sent.content, sent.content.contains("\"msg\":\"快点开始吧\"") && sent.content.contains("${cpt.cptRoomId}"))
        assertEquals("快点开始吧", bubble(room, R.id.user_chat_one))
        assertEquals(View.GONE, room.findViewById<View>(R.id.quickly_chat_area).visibility)

        // The rival's chat, relayed by the room, shows at their seat.
        socket.cptFromElsewhere(2002, "CompChatMsgReq", "{\"cptRoomId\":${cpt.cptRoomId},\"msg\":\"我准备好了\"}")
        waitFor { bubble(room, R.id.user_chat_two) == "我准备好了" }

        // The gold the title bar last showed; the one-time gift tip was seen before.
        SelectedIndexHolder.selectedIndex = 100
        app.loginSource.consumeGiftFirst()

        // The flower button of the chat bar shows the flower on the other seats (not on one's own).
        room.findViewById<View>(R.id.send_flower).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val flower = seat(room, R.id.user_two).findViewById<View>(R.id.flower_area)
        assertEquals(View.VISIBLE, flower.visibility)
        assertEquals(View.GONE, seat(room, R.id.user_one).findViewById<View>(R.id.flower_area).visibility)

        flower.performClick()
        waitFor { rival.flowersReceived == 1 }
        assertEquals(80L, wallet.goldNum)

        // Gold spent elsewhere: the server refuses the next flower.
        wallet.goldNum = 5
        waitFor { flower.isEnabled }
        flower.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "不足10金币，送花失败" }
        assertEquals(1, rival.flowersReceived)
        assertEquals(5L, wallet.goldNum)

        // Too little gold known here: refused before asking the server.
        ShadowToast.reset()
        SelectedIndexHolder.selectedIndex = 5
        waitFor { flower.isEnabled }
        flower.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "不足10金币，送花失败" }
        assertEquals(1, rival.flowersReceived)
    }

    @Test
    fun theInningsGameStartsThroughGameControllerAndItsResultShows() {
        val me = signIn().colaId.toLong()
        val roomActivity = Robolectric.buildActivity(CompetitionRoomWaitActivity::class.java, openRoomIntent()).also { opened.add(it) }
        val room = roomActivity.setup().get()
        waitFor { socket.cptRoomOf(me) != null }
        val cpt = socket.cptRoomOf(me)!!
        rivalEnters(room, cpt.cptRoomId)

        val (container, gameRoomId) = startInningGame(me, cpt, room)
        val config = container.getParcelableExtra<GameStartConfig>("gameStartConfig")!!
        assertEquals(gameId, config.gameModel.gameId)
        assertEquals(gameRoomId, config.startGameSyncMsg.roomId)
        // The game asks to stop its service: the used game process is let go and the other one bound.
        val used = GameController.processState.getIndex()
        GameActivity.sendToNative(10, "{\"cmd\":\"STOP_SERVICE\"}")
        waitFor { GameController.processState.getIndex() != used }

        // The game ends: the room shows the scores and marks the next inning.
        socket.endCptInning(cpt.cptRoomId, gameRoomId, mapOf(me to 30, 2002L to 12))
        waitFor { seat(room, R.id.user_one).findViewById<TextView>(R.id.totalScore).text.toString() == "30" }
        assertEquals(android.graphics.Color.WHITE, room.findViewById<TextView>(R.id.lun_num_two).currentTextColor)
        assertEquals("12", seat(room, R.id.user_two).findViewById<TextView>(R.id.totalScore).text.toString())

        // The end dialog's quit action (sent by the game container) leaves the competition.
        roomActivity.newIntent(Intent(app, CompetitionRoomWaitActivity::class.java).apply {
            action = "com.iqiyi.cola.competitionroom.ACTION_QUIT"
            putExtra("cpt_room_id", cpt.cptRoomId)
        })
        waitFor { socket.received.any { it.cmd == "CptQuitCompReq" && it.content.contains("${cpt.cptRoomId}") } }
        waitFor { socket.cptRoomOf(me) == null }
        assertTrue(room.isFinishing)
    }

    /**
     * The game server makes the inning's game room for the seated players; the room opens with a 2 s countdown, after
     * which the start notice opens the game container. Returns the container's intent and the game room.
     */
    private fun startInningGame(me: Long, cpt: GameSocketServer.CptRoom, room: CompetitionRoomWaitActivity): Pair<Intent, Long> {
        val matches = MatchRoutes(servers.https).install(servers.https)
        var gameRoomId = 0L
        matches.onRoomMade { r -> gameRoomId = r.roomId; socket.openCompetition(cpt.cptRoomId, 2, r.roomId) }
        matches.matchFromElsewhere("$me", gameId)
        matches.matchFromElsewhere("2002", gameId)
        waitFor { room.findViewById<View>(R.id.time_wait_down).visibility == View.VISIBLE }
        var container: Intent? = null
        waitFor {
            while (container == null) {
                val started = shadowOf(app).nextStartedActivity ?: break
                if (started.component?.className?.contains("GameActivity") == true) container = started
            }
            container != null
        }
        return container!! to gameRoomId
    }

    /**
     * The room's last (third) inning is played: the game container opens, the game tells it has started, the game
     * ends (the server settles the inning and keeps the competition's ranking). The container shows my inning
     * result; its OK opens the ranking. Returns the room, the container and the ranking dialog.
     */
    private var lastRoom: GameSocketServer.CptRoom? = null
    private var lastMe = 0L

    private fun playLastInning(gold: Int, nextRoomSeconds: Long = 30): Triple<ActivityController<CompetitionRoomWaitActivity>, GameActivity, CompetitionEndDialogFragment2> {
        val (roomActivity, game) = endLastInning(gold, nextRoomSeconds)
        var rank: CompetitionEndDialogFragment2? = null
        waitFor { rank = game.supportFragmentManager.findFragmentByTag("competitionEndRankDialogFragment") as? CompetitionEndDialogFragment2; rank?.view?.findViewById<TextView>(R.id.tv_reward)?.text.toString() == "猎金场第1名" }
        val rows = rank!!.view!!.findViewById<android.support.v7.widget.RecyclerView>(R.id.recyclerView)
        waitFor { rows.adapter?.itemCount == 2 }
        return Triple(roomActivity, game, rank!!)
    }

    /** The last inning played up to the OK of my inning result, which opens the ranking. */
    private fun endLastInning(gold: Int, nextRoomSeconds: Long): Pair<ActivityController<CompetitionRoomWaitActivity>, GameActivity> {
        val me = signIn().colaId.toLong()
        routes.player("rival").apply { colaId = "2002"; nickName = "rival" }
        val roomActivity = Robolectric.buildActivity(CompetitionRoomWaitActivity::class.java, openRoomIntent()).also { opened.add(it) }
        val room = roomActivity.setup().get()
        waitFor { socket.cptRoomOf(me) != null }
        val cpt = socket.cptRoomOf(me)!!
        routes.player("cookie-$gameId").wallet.goldNum = gold.toLong()
        rivalEnters(room, cpt.cptRoomId)
        cpt.inning = 3
        cpt.nextRoomSeconds = nextRoomSeconds
        lastRoom = cpt
        lastMe = me
        val (container, gameRoomId) = startInningGame(me, cpt, room)
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(container.component!!.className) as Class<GameActivity>
        val game = Robolectric.buildActivity(cls, container).also { opened.add(it) }.setup().get()
        GameActivity.sendToNative(10, "{\"cmd\":\"GAME_STATE_CHANGED\",\"content\":\"STARTED\"}")
        shadowOf(Looper.getMainLooper()).idle()

        routes.competitionEnded(cpt.cptRoomId, cpt.screeningId, listOf("$me", "2002"))
        socket.endCptInning(cpt.cptRoomId, gameRoomId, mapOf(me to 30, 2002L to 12))
        var end: CompetitionEndDialogFragment? = null
        waitFor { end = game.supportFragmentManager.findFragmentByTag("competitionEndDialogFragment") as? CompetitionEndDialogFragment; end?.view?.findViewById<TextView>(R.id.tv_content2)?.text.toString() == "+30" }
        assertEquals("第3局", end!!.view!!.findViewById<TextView>(R.id.tv_turn).text.toString())
        assertEquals("No.1", end!!.view!!.findViewById<TextView>(R.id.tv_content1).text.toString())
        end!!.view!!.findViewById<View>(R.id.bt_ok).performClick()
        return roomActivity to game
    }

    /** The intent the container starts the waiting room with (it is singleTask: it arrives as a new intent). */
    private fun toRoom(game: GameActivity, room: ActivityController<CompetitionRoomWaitActivity>): Intent {
        val sent = shadowOf(game).nextStartedActivity
        assertEquals(CompetitionRoomWaitActivity::class.java.name, sent.component!!.className)
        assertTrue(game.isFinishing)
        room.newIntent(sent)
        return sent
    }

    @Test
    fun theLastInningsEndDialogsOpenTheNextRoom() {
        val (roomActivity, game, rank) = playLastInning(gold = 100)
        val room = roomActivity.get()
        val cptRoomId = lastRoom!!.cptRoomId
        val next = rank.view!!.findViewById<TextView>(R.id.bt_next)
        assertEquals(View.VISIBLE, next.visibility)
        assertEquals("开启下一场(20金币)", next.text.toString())

        // Next room: the container closes, the waiting room asks for another room and opens it.
        next.performClick()
        assertEquals("com.iqiyi.cola.competitionroom.ACTION_START_NEXT_ROOM", toRoom(game, roomActivity).action)
        waitFor { socket.received.any { it.cmd == "CptReadyReq" && it.content.contains("\"doNext\": 1") && it.content.contains("$cptRoomId") } }
        var opened: Intent? = null
        waitFor { opened = opened ?: shadowOf(room).nextStartedActivity; opened != null }
        val info = opened!!.getParcelableExtra<CptReadyAction>("current_cpt_info")!!
        assertTrue(info.cptRoomId.toLong() != cptRoomId)
        assertEquals(2, opened!!.getIntExtra("action_type", 0))

        // The next room seats me there (CptContinueReq).
        val nextRoom = open(CompetitionRoomWaitActivity::class.java, opened)
        waitFor { socket.cptRoomOf(lastMe)?.cptRoomId == info.cptRoomId.toLong() }
        waitFor { nick(nextRoom, R.id.user_one) == "hunter" }
        assertEquals("the next room's price taken", 80L, routes.player("cookie-$gameId").wallet.goldNum)
    }

    @Test
    fun withTooLittleGoldTheRankingOffersNoNextRoomAndQuitLeavesTheCompetition() {
        val (roomActivity, game, rank) = playLastInning(gold = 5)
        val me = lastMe
        val cptRoomId = lastRoom!!.cptRoomId
        waitFor { rank.view!!.findViewById<TextView>(R.id.tv_tip).text.toString() == "金币不足，无法开启下一场" }
        assertEquals(View.GONE, rank.view!!.findViewById<View>(R.id.bt_next).visibility)

        rank.view!!.findViewById<View>(R.id.bt_exit).performClick()
        assertEquals("com.iqiyi.cola.competitionroom.ACTION_QUIT", toRoom(game, roomActivity).action)
        waitFor { socket.received.any { it.cmd == "CptQuitCompReq" && it.content.contains("$cptRoomId") } }
        waitFor { socket.cptRoomOf(me) == null }
        assertTrue(roomActivity.get().isFinishing)
    }

    @Test
    fun theRankingsCountdownClosesTheRoom() {
        val (roomActivity, game, rank) = playLastInning(gold = 100, nextRoomSeconds = 3)
        waitFor { shadowOf(game).peekNextStartedActivity() != null }
        assertTrue(rank.view!!.findViewById<TextView>(R.id.tv_tip).text.toString().endsWith("后自动退出竞赛"))
        assertEquals("com.iqiyi.cola.competitionroom.ACTION_CLOSE", toRoom(game, roomActivity).action)
        assertTrue(roomActivity.get().isFinishing)
        assertTrue(socket.received.none { it.cmd == "CptQuitCompReq" })
    }

    @Test
    fun aRankingThatFailsToLoadStillLetsThePlayerQuit() {
        // The ranking dialog cannot be cancelled and swallows back, so its quit must work without the ranking.
        servers.https.route("/v1/comp/room/getGameResult") { AppApiServer.error("E00500", "服务器繁忙") }
        val (roomActivity, game) = endLastInning(gold = 100, nextRoomSeconds = 30)
        waitFor { ShadowToast.getTextOfLatestToast() == "服务器繁忙" }
        val rank = game.supportFragmentManager.findFragmentByTag("competitionEndRankDialogFragment") as CompetitionEndDialogFragment2
        rank.view!!.findViewById<View>(R.id.bt_exit).performClick()
        assertEquals("com.iqiyi.cola.competitionroom.ACTION_QUIT", toRoom(game, roomActivity).action)
    }

    /** The intent the home's ready answer starts the room with. */
    private fun openRoomIntent(): Intent {
        val from = open(AppCompatActivity::class.java, null)
        from.jumpFromType(5)
        val home = open(CompetitionHomeActivity::class.java, shadowOf(from).nextStartedActivity)
        waitFor { home.findViewById<TextView>(R.id.tv_user_name).text.toString() == "hunter" }
        home.findViewById<View>(R.id.bt_game).performClick()
        // The request may wait in GameController's queue until the socket's handshake is through.
        val t0 = System.currentTimeMillis()
        while (socket.received.none { it.cmd == "CptReadyReq" } && System.currentTimeMillis() - t0 < 15_000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20) }
        assertTrue("the ready request reaches the socket", socket.received.any { it.cmd == "CptReadyReq" })
        var next: Intent? = null
        waitFor { next = next ?: shadowOf(home).nextStartedActivity ?: shadowOf(from).nextStartedActivity; next != null }
        return next!!
    }

    private fun bubble(room: CompetitionRoomWaitActivity, id: Int) =
        room.findViewById<View>(id).findViewById<TextView>(R.id.chat_content).text.toString()


    private fun micMuted(): Boolean = Class.forName("org.webrtc.voiceengine.WebRtcAudioRecord")
        .getDeclaredField("microphoneMute").apply { isAccessible = true }.getBoolean(null)

}

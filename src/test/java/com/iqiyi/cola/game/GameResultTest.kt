package com.iqiyi.cola.game

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.TextView
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.game.asset.GameAssetManager
import com.iqiyi.cola.game.asset.GameStartConfig
import com.iqiyi.cola.game.model.GameResult
import com.iqiyi.cola.gamehall.GameHallActivity
import com.iqiyi.cola.gamehall.WaitingActivity
import com.iqiyi.cola.game.widget.GameResultDialogFragment
import com.iqiyi.cola.host.LauncherUser
import com.iqiyi.cola.host.ShadowServiceBinding
import com.iqiyi.cola.host.find
import com.iqiyi.cola.main.ChatActivity
import com.iqiyi.cola.main.ChatFragment
import com.iqiyi.cola.main.GameListFragment
import com.iqiyi.cola.match.OneVersusActivity
import com.iqiyi.cola.models.GameSyncMsg
import com.iqiyi.cola.models.User
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.robolectric.annotation.experimental.LazyApplication
import standin.GameRoutes
import java.time.Duration

/**
 * The result screens, from the results the server stored for the room: the 1v1 GameResultDialog as the program
 * opens it (after a sign-in from the launcher, the home's game card starts a 1v1 match, which opens the room's chat
 * (a text sent there reaches the chat server in that room), then the game; at the game's end the chat shows the
 * result: rank, win streak, gold; its countdown closes the chat, which leaves the game room; with no result the
 * server can give, it shows all the same and counts down to its close) and the team
 * GameResultDialogFragment (one row a player, names from the user service; "again" checks stamina and reopens the
 * game's start with the team room; signed in from the launcher). Runs under the
 * manifest's QYGameApp on the start's whole back end.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowServiceBinding::class])
@LazyApplication(LazyApplication.LazyLoad.ON)
class GameResultTest {

    @get:Rule
    val user = LauncherUser()
    private val servers get() = user.servers
    private val games = GameRoutes()
    private val friends get() = servers.friends
    private val chat get() = servers.chat
    private val matches get() = servers.match
    private lateinit var app: QYGameApp
    private lateinit var me: User
    private val gameId = 91

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication() as QYGameApp
        games.install(servers.https)
        games.publishGame(gameId, "Tetra", "1", 0, 2, mapOf("main.js" to "tetra"))
    }

    /** Signs in from the launcher: the signed-in user. */
    private fun signIn() {
        GameAssetManager.getInstance(app).loadNewGameIndex().subscribeOn(Schedulers.io()).blockingGet()
        this.user.signIn("13900139603")
        var user: User? = null
        app.loginSource.getUser().subscribe({ user = it }, { throw it })
        waitFor("the signed-in user") { user != null }
        me = user!!
    }

    @After
    fun tearDown() = GameController.disconnect()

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
    fun aOneVersusGameEndsInItsChatWithTheResultWhichThenLeavesTheGameRoom() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // A game that takes no stamina on the home.
        val duel = 92
        games.publishGame(duel, "Duel", "1", 0, 0, mapOf("main.js" to "duel"))
        games.modules += mapOf("moduleType" to 1, "moduleName" to "Hot", "moduleDeliver" to "hot", "moduleList" to listOf(mapOf("gameId" to duel)))
        val socket = servers.gameSocket
        val main = user.signIn("13900139601")
        val me = servers.https.users.values.single()["colaId"].asString
        waitFor("the game socket") { socket.isConnected(me.toLong()) }

        // The home's game card (taken a second after the home's last update) opens the game, whose 1v1 page is
        // matched with another phone's player.
        waitFor("the game card") { find(main.findViewById(R.id.swipe_target), "Duel") != null }
        waitFor("the home taking a tap") { System.currentTimeMillis() - GameListFragment.getLastUpdateTime() > 1000 }
        (find(main.findViewById(R.id.swipe_target), "Duel")!!.parent as View).performClick()
        var link: Intent? = null
        waitFor("the game's link") { while (link == null) link = (shadowOf(main).nextStartedActivity ?: break).takeIf { it.data != null }; link != null }
        val pre = Robolectric.buildActivity(PreGameActivity::class.java, link).setup().get()
        waitFor("the 1v1 page") { pre.isFinishing }
        Robolectric.buildActivity(OneVersusActivity::class.java, shadowOf(pre).nextStartedActivity).setup()
        waitFor("the match request") { matches.matchRequests.isNotEmpty() }
        matches.matchFromElsewhere("2002", duel)
        val room = matches.rooms.values.single()

        // The room's chat opens first and starts the game over it.
        var chatIntent: Intent? = null
        waitFor("the chat") {
            while (chatIntent == null) chatIntent = (shadowOf(app).nextStartedActivity ?: break)
                .takeIf { it.component?.className == ChatActivity::class.java.name }
            chatIntent != null
        }
        val chatScreen = Robolectric.buildActivity(ChatActivity::class.java, chatIntent).setup()
        // A text sent in the room's chat is shown and reaches the chat server in that room.
        val talk = chatScreen.get().supportFragmentManager.findFragmentById(R.id.container) as ChatFragment
        talk.keyboard.etChat.setText("gg")
        talk.keyboard.btnSend.performClick()
        waitFor("the text sent") { chat.sent.any { it.chatRoomId == "${room.roomId}" } && find(chatScreen.get().findViewById(R.id.message_list), "gg") != null }
        val container = shadowOf(chatScreen.get()).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val game = Robolectric.buildActivity(Class.forName(container.component!!.className) as Class<GameActivity>, container).setup()
        GameActivity.sendToNative(10, GameSyncMsg(duel, "STARTED", "GAME_STATE_CHANGED", room.roomId).toJson())

        // The game's end, reported where the game would report it: the server tells the players, the chat shows the
        // result it stored, and the game closes.
        matches.gameEnded(room.roomId, listOf(result(me, 1, 100, 3), result("2002", -1, 300)))
        waitFor("the result in the chat") { chatScreen.get().supportFragmentManager.fragments.any { f ->
            f.childFragmentManager.findFragmentByTag("GameResultDialog")?.view?.findViewById<TextView>(R.id.rank_num)?.text == "100" } }
        game.pause().stop().destroy()
        val dialog = chatScreen.get().supportFragmentManager.fragments.first().childFragmentManager.findFragmentByTag("GameResultDialog")!!
        fun text(id: Int) = dialog.view!!.findViewById<TextView>(id).text.toString()
        assertEquals("3连胜", text(R.id.continue_success))
        assertEquals("+30", text(R.id.gold_num))
        assertTrue(text(R.id.game_name).contains("Duel"))

        // The star timeline ends in the 3-2-1 countdown, which closes the chat; the chat leaves the game room.
        waitFor("the countdown's end") { chatScreen.get().isFinishing }
        chatScreen.pause().stop().destroy()
        waitFor("the game room left") { chat.leftGameRooms.isNotEmpty() }
        assertEquals(listOf(mapOf("chatRoomId" to "${room.roomId}", "gameRoomId" to "${room.roomId}")), chat.leftGameRooms)
    }

    /** Waits until the bus's background thread, which handles its events in order, has handled those posted before. */
    private fun busBackgroundDone() {
        val probe = object {
            @Volatile var handled = false
            @Subscribe(threadMode = ThreadMode.BACKGROUND)
            fun onProbe(event: BusProbe) {
                handled = true
            }
        }
        EventBus.getDefault().register(probe)
        EventBus.getDefault().post(BusProbe())
        waitFor("the bus's background thread") { probe.handled }
        EventBus.getDefault().unregister(probe)
    }

    private class BusProbe

    /** The next activity started (by any screen or the application) whose class [cls] takes; others before it are passed. */
    private fun started(what: String, cls: (String) -> Boolean): Intent {
        var found: Intent? = null
        waitFor(what) {
            while (found == null) found = (shadowOf(app).nextStartedActivity ?: break).takeIf { cls(it.component?.className ?: "") }
            found != null
        }
        return found!!
    }

    @Test
    fun aTeamOfTwoStartedInTheTeamHallPlaysItsGameToItsEnd() {
        val relay = 93
        games.publishGame(relay, "Relay", "1", 1, 0, mapOf("main.js" to "relay")).addRole(1, "knight").addRole(2, "archer")
        games.modules += mapOf("moduleType" to 1, "moduleName" to "Hot", "moduleDeliver" to "hot", "moduleList" to listOf(mapOf("gameId" to relay)))
        val socket = servers.gameSocket
        val main = user.signIn("13900139602")
        val me = servers.https.users.values.single()["colaId"].asLong
        waitFor("the game socket") { socket.isConnected(me) }

        // The home's game card (taken a second after the home's last tap) opens the team hall, which makes a room on
        // the game socket with me as its master.
        waitFor("the game card") { find(main.findViewById(R.id.swipe_target), "Relay") != null }
        waitFor("the home taking a tap") { System.currentTimeMillis() - GameListFragment.getLastUpdateTime() > 1000 }
        (find(main.findViewById(R.id.swipe_target), "Relay")!!.parent as View).performClick()
        var link: Intent? = null
        waitFor("the game's link") { while (link == null) link = (shadowOf(main).nextStartedActivity ?: break).takeIf { it.data != null }; link != null }
        val pre = Robolectric.buildActivity(PreGameActivity::class.java, link).setup().get()
        waitFor("the team hall") { pre.isFinishing }
        val hall = Robolectric.buildActivity(GameHallActivity::class.java, started("the team hall") { it == GameHallActivity::class.java.name }).setup().get()
        waitFor("the team room") { socket.teamRooms.values.any { r -> r.members.any { it.colaId == me } } }
        val team = socket.teamRooms.values.single()

        // Ann enters from her phone and gets ready; I start the team: the wait screen opens.
        socket.teamCommandFrom(2002, relay, "MTEnterTeam", """{"gameId":$relay,"teamRoomId":${team.teamRoomId}}""")
        socket.teamCommandFrom(2002, relay, "IGTMReadyReq", """{"gameId":$relay,"status":1,"teamRoomId":${team.teamRoomId}}""")
        val annSeat = hall.findViewById<View>(R.id.seat2)
        waitFor("Ann ready") { annSeat.findViewById<TextView>(R.id.seatStateIv).text.toString() == "已准备" }
        hall.findViewById<View>(R.id.operationBtn).performClick()
        val waiting = Robolectric.buildActivity(WaitingActivity::class.java, started("the wait screen") { it == WaitingActivity::class.java.name }).setup()

        // The game server's start notice for the room it made for the team: the game opens with both players.
        val isGame = { name: String -> name.startsWith("com.iqiyi.cola.game.") && name.contains("GameActivity") }
        val container = started("the game", isGame)
        val config = container.getParcelableExtra<GameStartConfig>("gameStartConfig")!!
        val gameRoom = matches.rooms.values.single { it.gameId == relay }
        assertEquals(gameRoom.roomId, config.startGameSyncMsg.roomId)
        assertEquals(listOf("$me", "2002"), config.userInfoList.map { it.colaId })
        waitFor("the wait screen closed") { waiting.get().isFinishing }
        @Suppress("UNCHECKED_CAST")
        val game = Robolectric.buildActivity(Class.forName(container.component!!.className) as Class<GameActivity>, container).setup()
        // The wait screen and the closing hall start it again: as Android does, a start of the running screen reaches
        // its onNewIntent where the manifest makes it singleTask, and any other start opens a new one. One screen.
        val again = generateSequence { shadowOf(app).nextStartedActivity }.filter { isGame(it.component?.className ?: "") }.toList()
        assertEquals("new game screens", listOf<Intent>(), again.filter { it.component != container.component ||
            app.packageManager.getActivityInfo(it.component!!, 0).launchMode != ActivityInfo.LAUNCH_SINGLE_TASK })
        again.forEach { game.newIntent(it) }
        GameActivity.sendToNative(10, GameSyncMsg(relay, "STARTED", "GAME_STATE_CHANGED", gameRoom.roomId).toJson())
        // One process here: the game's message reaches GameController on the bus's background thread as well as through
        // the game service's callback on the main thread (on a phone only the callback, from the game's process). Both
        // are handled before the game ends, so neither comes after the end.
        busBackgroundDone()
        shadowOf(Looper.getMainLooper()).idle()
        waitFor("the game started") { GameController.isGameStarted() }

        // The game's end, reported where the game would report it: the app shows no result screen of its own for a
        // team game (no chat to show one in); the result goes to the game, whose end screen (the engine's) shows it,
        // and the game is over.
        val sent = Cocos2dxJavascriptJavaBridge.evaluatedScripts().size
        matches.gameEnded(gameRoom.roomId, listOf(result("$me", 1, 1), result("2002", 1, 2)))
        waitFor("the result in the game") { Cocos2dxJavascriptJavaBridge.evaluatedScripts().drop(sent).any { it.contains("IGResultNotify") } }
        assertFalse(GameController.isGameStarted())
        game.pause().stop().destroy()
    }

    @Test
    fun aOneVersusResultTheServerCannotGiveStillShowsAndCountsDownToItsClose() {
        signIn()
        // A room the server made from matched players, whose results it does not have: the result request fails.
        matches.setPlayersPerRoom(gameId, 2)
        listOf(me.colaId, "2002").forEach { matches.matchFromElsewhere(it, gameId) }
        val roomId = matches.rooms.values.single().roomId
        val activity = host()
        val dialog = GameResultDialog.newInstance(gameId, roomId, 100, GameResult(1))
        dialog.show(activity.supportFragmentManager, "GameResultDialog")

        // The screen shows all the same, and its 3-2-1 countdown closes it.
        waitFor("the result screen") { dialog.view?.findViewById<View>(R.id.parent)?.visibility == View.VISIBLE }
        waitFor("the countdown's end") { activity.isFinishing }
    }

    @Test
    fun theTeamResultListsThePlayersAndAgainReturnsToTheTeamRoom() {
        signIn()
        // My nickname, as the server keeps my profile.
        friends.person(me.authCookie).apply { colaId = me.colaId; user!!.addProperty("nickName", "Me") }.friends.add("2002")
        friends.person("ann").apply { colaId = "2002"; nickName = "Ann" }
        // The stamina the server keeps for the player (by the cookie the app's requests carry).
        servers.missions.stamina[me.authCookie.ifEmpty { "guest" }] = 5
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

package com.iqiyi.cola.gamehall

import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.google.gson.JsonParser
import com.iqiyi.cola.AppConfigurator
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.game.GameController
import com.iqiyi.cola.game.asset.GameAssetManager
import com.iqiyi.cola.host.ShadowServiceBinding
import com.iqiyi.cola.models.User
import io.reactivex.schedulers.Schedulers
import org.junit.After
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
import org.robolectric.android.controller.ActivityController
import standin.GameRoutes
import standin.GameSocketServer
import standin.StandInServers
import java.time.Duration

/**
 * The match halls, opened as their intent is built (GameHallActivity's extras), under the manifest's QYGameApp.
 * The team hall (GameTeamMatchHallActivity): with the game's roles from the catalogue it enters the room over the
 * game socket, shows the roles, a role chosen and the member's ready tap reach the game server. The random hall
 * (GameRandomMatchHallActivity): it enters a room and lists the roles; a role tapped reaches the game server, and
 * once the server says the team is matched the role locks.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowServiceBinding::class])
class MatchHallsTest {

    @get:Rule
    val servers = StandInServers()
    private val games = GameRoutes()
    private var socket: GameSocketServer? = null
    private var screen: ActivityController<*>? = null
    private lateinit var app: QYGameApp
    private val gameId = 81

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication() as QYGameApp
        games.install(servers.https)
        games.publishGame(gameId, "Team", "1", 1, 2, mapOf("main.js" to "team")).addRole(1, "knight").addRole(2, "archer")
        GameAssetManager.getInstance(app).loadNewGameIndex().subscribeOn(Schedulers.io()).blockingGet()
    }

    @After
    fun tearDown() {
        // The hall is left as a player leaves it (the back key), so no screen of this case hears the next one's socket.
        screen?.get()?.onBackPressed()
        screen?.pause()?.stop()?.destroy()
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

    private fun signIn(): User {
        var user: User? = null
        app.loginSource.loginByCookie("cookie-$gameId").subscribe({ user = it }, { throw it })
        waitFor { user != null }
        return user!!
    }

    private fun sent(cmd: String) = socket!!.received.lastOrNull { it.cmd == cmd }

    @Test
    fun entersTheRoomShowsTheRolesAndSendsTheRoleAndReady() {
        val me = signIn()
        val server = GameSocketServer().start(2080)
        socket = server
        AppConfigurator.configureSocket(app, me)
        waitFor { server.isConnected(me.colaId.toLong()) }

        // The room's leader opened it from another phone; the player enters it.
        server.teamCommandFrom(2002, gameId, "MTEnterTeam", """{"gameId":$gameId}""")
        val roomId = server.teamRooms.values.single().teamRoomId
        val intent = Intent(app, GameTeamMatchHallActivity::class.java)
            .putExtra("gameId", gameId).putExtra("teamAction", 1).putExtra("teamRoomId", roomId)
        screen = Robolectric.buildActivity(GameTeamMatchHallActivity::class.java, intent).setup()
        val hall = screen!!.get() as GameTeamMatchHallActivity

        // With the roles loaded, the hall asks the server to enter the room.
        waitFor { sent("MTEnterTeam") != null }
        assertEquals(gameId, sent("MTEnterTeam")!!.gameId)
        val chooser = hall.findViewById<View>(R.id.chooseRoleView)
        assertEquals(View.VISIBLE, chooser.visibility)
        // Two roles, then the list's three trailing placeholders.
        assertEquals(5, chooser.findViewById<RecyclerView>(R.id.charactersList).adapter!!.itemCount)

        // The server seats the player next to the room's leader.
        waitFor { hall.getTeamRoomInfo() != null }

        // The next role, through the chooser's arrow.
        chooser.findViewById<View>(R.id.bt_choose_role_right).performClick()
        waitFor { sent("IGTMRoleChangeReq") != null }
        val role = JsonParser().parse(sent("IGTMRoleChangeReq")!!.content).asJsonObject
        assertEquals(2, role["roleId"].asInt)
        assertEquals(roomId, role["teamRoomId"].asLong)

        // A member's button readies it.
        hall.findViewById<View>(R.id.operationBtn).performClick()
        waitFor { sent("IGTMReadyReq") != null }
        val ready = JsonParser().parse(sent("IGTMReadyReq")!!.content).asJsonObject
        assertEquals(1, ready["status"].asInt)
        assertEquals(roomId, ready["teamRoomId"].asLong)
    }

    @Test
    fun listsTheRolesSendsTheOneTappedAndLocksItOnceMatched() {
        val me = signIn()
        val server = GameSocketServer().start(2080)
        socket = server
        AppConfigurator.configureSocket(app, me)
        waitFor { server.isConnected(me.colaId.toLong()) }

        val intent = Intent(app, GameRandomMatchHallActivity::class.java)
            .putExtra("gameId", gameId).putExtra("teamAction", 1)
        screen = Robolectric.buildActivity(GameRandomMatchHallActivity::class.java, intent).setup()
        val hall = screen!!.get() as GameRandomMatchHallActivity

        waitFor { sent("MTEnterTeam") != null }
        val list = hall.findViewById<RecyclerView>(R.id.charactersList)
        // Two roles, then three trailing placeholders.
        assertEquals(5, list.adapter!!.itemCount)

        // The server opens a room with the player in it.
        waitFor { hall.getTeamRoomInfo() != null }
        val roomId = server.teamRooms.values.single().teamRoomId

        // The second role, tapped.
        waitFor { list.findViewHolderForAdapterPosition(1) != null }
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitFor { sent("IGTMRoleChangeReq") != null }
        val role = JsonParser().parse(sent("IGTMRoleChangeReq")!!.content).asJsonObject
        assertEquals(2, role["roleId"].asInt)
        assertEquals(roomId, role["teamRoomId"].asLong)
        // Restoring the server's role on entering sent nothing: the tap is the only role request.
        assertEquals(1, server.received.count { it.cmd == "IGTMRoleChangeReq" })

        // Matched: the chosen role is the only one left.
        server.push(me.colaId.toLong(), "IGTMMatchNotify", "{}", gameId = gameId)
        waitFor { list.adapter!!.itemCount == 1 }
        assertEquals("锁定人物", hall.findViewById<TextView>(R.id.selectRoleTv).text.toString())
    }
}

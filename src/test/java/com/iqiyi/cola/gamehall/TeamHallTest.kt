package com.iqiyi.cola.gamehall

import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.iqiyi.cola.AppConfigurator
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.api.ApiBaseParamInterceptor
import com.iqiyi.cola.chatsdk.MsgType
import com.iqiyi.cola.chatsdk.db.ChatDatabase
import com.iqiyi.cola.game.GameController
import com.iqiyi.cola.game.asset.GameAssetManager
import com.iqiyi.cola.gamehall.model.TeamRoomInfo
import com.iqiyi.cola.host.ShadowServiceBinding
import com.iqiyi.cola.models.User
import io.reactivex.Single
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
import org.robolectric.shadows.ShadowToast
import standin.FriendRoutes
import standin.GameInviteRoutes
import standin.GameRoutes
import standin.GameSocketServer
import standin.StandInServers
import java.time.Duration

/**
 * The team hall (GameHallActivity, as PreGameActivity opens it for a team game): the game's roles load, the
 * hall creates a team room over the game socket and seats the player as its master; a friend entering from
 * another phone takes the next seat; the master cannot start before everyone is ready; a friend from the
 * list is invited to the room through the chat server; once all are ready, start opens WaitingActivity with
 * the team. Runs under the manifest's QYGameApp, started as StartChainTest starts it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowServiceBinding::class])
class TeamHallTest {

    @get:Rule
    val servers = StandInServers()
    private val games = GameRoutes()
    private val friends = FriendRoutes()
    private val invites = GameInviteRoutes(friends)
    private var socket: GameSocketServer? = null
    private lateinit var app: QYGameApp
    private val gameId = 81

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication() as QYGameApp
        games.install(servers.https)
        friends.install(servers.https)
        invites.install(servers.https)
        val game = games.publishGame(gameId, "Relay", "1", 1, 2, mapOf("main.js" to "relay"))
        for (id in 1..4) game.roles.add(mapOf("roleId" to id, "roleName" to "role$id", "roleDescription" to "", "roleSelectImage" to "",
            "roleUnSelectImage" to "", "roleStageImage" to ""))
        GameAssetManager.getInstance(app).loadNewGameIndex().subscribeOn(Schedulers.io()).blockingGet()
    }

    @After
    fun tearDown() {
        GameController.disconnect()
        socket?.stop()
    }

    private fun waitFor(what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!check() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        if (!check()) throw AssertionError("never saw $what")
    }

    private fun signIn(): User {
        var user: User? = null
        app.loginSource.loginByCookie("cookie-$gameId").subscribe({ user = it }, { throw it })
        waitFor("the sign-in") { user != null }
        // What MainApplicationLogic does with a signed-in user: the app API calls carry it.
        ApiBaseParamInterceptor.getInstance().putUserParams(user!!)
        return user!!
    }

    private fun seat(hall: GameHallActivity, id: Int): Pair<String, String> {
        val seat = hall.findViewById<View>(id)
        return seat.findViewById<TextView>(R.id.nickNameTv).text.toString() to seat.findViewById<TextView>(R.id.seatStateIv).text.toString()
    }

    @Test
    fun aTeamIsMadeJoinedInvitedAndStarted() {
        val me = signIn()
        val server = GameSocketServer().start(2080)
        socket = server
        server.nickNames[me.colaId.toLong()] = me.nickName
        server.nickNames[2002L] = "Ann"
        friends.person(me.authCookie).apply { colaId = me.colaId; nickName = me.nickName }.friends.add("2002")
        friends.person("ann").apply { colaId = "2002"; nickName = "Ann"; online = 1 }
        AppConfigurator.configureSocket(app, me)
        waitFor("the socket") { server.isConnected(me.colaId.toLong()) }

        val intent = Intent(app, GameHallActivity::class.java).putExtra("gameId", gameId).putExtra("teamAction", 1)
        val controller = Robolectric.buildActivity(GameHallActivity::class.java, intent).setup()
        val hall = controller.get()

        // A new room, with me as its master in seat 1.
        waitFor("my seat") { seat(hall, R.id.seat1).first == me.nickName }
        val room = server.teamRooms.values.single()
        assertEquals(gameId, room.gameId)
        assertEquals("已准备", seat(hall, R.id.seat1).second)

        // Ann enters from her phone: the add notice seats her.
        server.teamCommandFrom(2002, gameId, "MTEnterTeam", """{"gameId":$gameId,"teamRoomId":${room.teamRoomId}}""")
        waitFor("Ann's seat") { seat(hall, R.id.seat2) == ("Ann" to "未准备") }

        // Not everyone is ready: start is refused here, and nothing is sent.
        hall.findViewById<View>(R.id.operationBtn).performClick()
        assertEquals("还有人未准备,无法开始游戏", ShadowToast.getTextOfLatestToast())
        assertTrue(server.received.none { it.cmd == "MTTeamStart" })

        // Ann is in my friend list: the invite goes to our chat room with the team room.
        val list = hall.findViewById<RecyclerView>(R.id.friendlistRV)
        waitFor("Ann in the friend list") { list.childCount == 1 }
        list.getChildAt(0).findViewById<View>(R.id.invite_rl).performClick()
        waitFor("the invite") { invites.invites.isNotEmpty() }
        val invite = invites.invites.single()
        assertEquals(me.colaId, invite["from"])
        assertEquals("$gameId", invite["gameId"])
        assertEquals("${room.teamRoomId}", invite["teamRoomId"])
        waitFor("the invited row") { list.getChildAt(0).findViewById<View>(R.id.uninvite_rl).visibility == View.VISIBLE }
        // The chat session it leaves holds the game's name as a JSON string, which a strict reader takes.
        val sessions = { Single.fromCallable { ChatDatabase.getDatabase(Pair(app, me.colaId)).chatSessionDao.findAll().filterNotNull() }
            .subscribeOn(Schedulers.io()).blockingGet().filter { it.itype == MsgType.MSG_TYPE_CUSTOM.label } }
        waitFor("the invite's session") { sessions().isNotEmpty() }
        assertEquals("Relay", Gson().getAdapter(JsonObject::class.java).fromJson(sessions().single().msgContent)["gameName"].asString)

        // Ann gets ready; now start goes to the server, which tells the team to match: the wait screen opens.
        server.teamCommandFrom(2002, gameId, "IGTMReadyReq", """{"gameId":$gameId,"status":1,"teamRoomId":${room.teamRoomId}}""")
        waitFor("Ann ready") { seat(hall, R.id.seat2).second == "已准备" }
        hall.findViewById<View>(R.id.operationBtn).performClick()
        waitFor("the wait screen") { hall.isFinishing }
        val waiting = shadowOf(hall).nextStartedActivity
        assertEquals(WaitingActivity::class.java.name, waiting.component!!.className)
        val team = waiting.getParcelableExtra<TeamRoomInfo>("teamRoomInfo")!!
        assertEquals(room.teamRoomId, team.teamRoomId)
        assertEquals(listOf(me.colaId.toLong(), 2002L), team.teamMemberInfoList.map { it.colaId })
        assertEquals(4, waiting.getParcelableArrayListExtra<android.os.Parcelable>("teamRoleList")!!.size)
    }
}

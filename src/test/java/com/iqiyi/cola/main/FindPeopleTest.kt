package com.iqiyi.cola.main

import android.content.Intent
import android.os.Looper
import com.google.gson.Gson
import com.iqiyi.cola.AppConfigurator
import android.view.View
import android.widget.EditText
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.host.ShadowServiceBinding
import com.iqiyi.cola.login.LoginActivity
import com.iqiyi.cola.game.GameController
import com.iqiyi.cola.models.User
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.FriendRoutes
import standin.GameSocketServer
import standin.PassportStandIn
import standin.StandInServers
import standin.UpdateRoutes
import java.time.Duration

/**
 * "Find a stranger" (FindPeopleActivity, as FindPeopleActivity.start opens it): the search is asked of the server
 * (/v1/friend/finderStranger) while the waiting animation plays; once another player looks too, the server pairs
 * them and its game socket sends StrangerFoundNotify; the page fetches the stranger and opens a chat with them in
 * the room the server made. Runs under the manifest's QYGameApp, signed in as IncomeCallTest signs in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowServiceBinding::class])
class FindPeopleTest {

    @get:Rule
    val servers = StandInServers()
    private var socket: GameSocketServer? = null

    @After
    fun tearDown() {
        GameController.disconnect()
        socket?.stop()
    }

    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            Thread.sleep(10)
        }
    }

    @Test
    fun aStrangerFoundOverTheGameSocketOpensAChatWithThem() {
        val app = RuntimeEnvironment.getApplication() as QYGameApp
        val friends = FriendRoutes().install(servers.https)
        UpdateRoutes().install(servers.https)
        // Signed in with the legacy phone login, as IncomeCallTest does.
        val passport = PassportStandIn.install(servers.https)
        val login = Robolectric.buildActivity(LoginActivity::class.java, Intent(app, LoginActivity::class.java)).setup().get()
        login.findViewById<View>(R.id.loginPhoneButton).performClick()
        waitFor("the phone page") { login.findViewById<View>(R.id.loginPhone) != null }
        login.findViewById<EditText>(R.id.loginPhone).setText("13900139301")
        login.findViewById<View>(R.id.loginGetCode).performClick()
        waitFor("the code page") { login.findViewById<View>(R.id.loginCode) != null }
        login.findViewById<EditText>(R.id.loginCode).setText(passport.lastCodeFor("86", "13900139301")!!)
        login.findViewById<View>(R.id.loginSubmit).performClick()
        waitFor("the login") { shadowOf(login).peekNextStartedActivity() != null }
        shadowOf(login).nextStartedActivity
        val me = app.loginSource.getCurrentUser()!!
        friends.person(servers.https.users.keys.single()).colaId = me.colaId
        val ann = friends.person("cookie-ann").apply { colaId = "4343"; nickName = "Ann" }

        val server = GameSocketServer().start(2080).also { socket = it }
        val rooms = mutableListOf<Long>()
        friends.onStrangerFound { to, stranger, room ->
            rooms += room
            server.push(to.colaId.toLong(), "StrangerFoundNotify", Gson().toJson(mapOf(
                    "colaId" to stranger.colaId.toLong(), "nickName" to stranger.nickName, "icon" to "", "chatRoomId" to room)))
        }
        // MainActivity's next step after signing in: the game socket.
        AppConfigurator.configureSocket(app, me)
        waitFor("the game socket") { server.isConnected(me.colaId.toLong()) }

        val page = Robolectric.buildActivity(FindPeopleActivity::class.java, Intent(app, FindPeopleActivity::class.java)).setup().get()
        waitFor("the search on the server") { friends.strangerSeekers.contains(me.colaId) }
        // Another phone's player looks for a stranger too.
        friends.findStrangerFromElsewhere(ann)

        waitFor("the chat") { shadowOf(page).peekNextStartedActivity() != null }
        val chat = shadowOf(page).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        assertEquals("4343", chat.getParcelableExtra<User>("userInfoOpp")!!.colaId)
        assertEquals("Ann", chat.getParcelableExtra<User>("userInfoOpp")!!.nickName)
        assertEquals(rooms.first().toString(), chat.getStringExtra("chatRoomId"))
        assertTrue(page.isFinishing)
    }
}

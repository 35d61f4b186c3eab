package com.iqiyi.cola.main

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.hyphenate.easeui.widget.EaseChatMessageList
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.host.LauncherUser
import com.iqiyi.cola.host.ShadowServiceBinding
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
import org.robolectric.annotation.experimental.LazyApplication
import java.time.Duration

/**
 * "Find a stranger" (FindPeopleActivity, as FindPeopleActivity.start opens it): the search is asked of the server
 * (/v1/friend/finderStranger) while the waiting animation plays; once another player looks too, the server pairs
 * them and its game socket sends StrangerFoundNotify; the page fetches the stranger and opens a chat with them in
 * the room the server made, where two texts are sent and shown. Runs under the manifest's QYGameApp, signed in from
 * the launcher, its home connecting the game socket.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowServiceBinding::class])
@LazyApplication(LazyApplication.LazyLoad.ON)
class FindPeopleTest {

    @get:Rule
    val user = LauncherUser()

    @After
    fun tearDown() = GameController.disconnect()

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
        val friends = user.servers.friends
        val server = user.servers.gameSocket
        user.signIn("13900139301")
        val me = app.loginSource.getCurrentUser()!!
        val ann = friends.person("cookie-ann").apply { colaId = "4343"; nickName = "Ann" }
        // The signed-in home connects the game socket.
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
        val room = chat.getStringExtra("chatRoomId")
        assertTrue(page.isFinishing)

        // Two texts to the stranger, in that room.
        val screen = Robolectric.buildActivity(ChatActivity::class.java, chat).setup().get()
        val list = screen.findViewById<EaseChatMessageList>(com.hyphenate.easeui.R.id.message_list).listView
        val keyboard = (screen.supportFragmentManager.findFragmentById(R.id.container) as ChatFragment).keyboard
        waitFor("the message list") { list.adapter != null }
        keyboard.etChat.setText("hi Ann")
        keyboard.btnSend.performClick()
        waitFor("the first text sent") { user.servers.chat.sent.size == 1 }
        keyboard.etChat.setText("nice to meet you")
        keyboard.btnSend.performClick()
        waitFor("the two texts shown") { (0 until list.childCount).mapNotNull { list.getChildAt(it)
                .findViewById<TextView>(com.hyphenate.easeui.R.id.tv_chatcontent)?.text?.toString() } == listOf("hi Ann", "nice to meet you") }
        assertEquals(listOf("hi Ann", "nice to meet you").map { room to it }, user.servers.chat.sent.map { it.chatRoomId to it.content })
    }
}

package com.iqiyi.cola.friends

import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.chatsdk.db.ChatDatabase
import com.iqiyi.cola.host.find
import com.iqiyi.cola.host.waitFor
import com.iqiyi.cola.main.ChatActivity
import com.iqiyi.cola.models.User
import com.iqiyi.net.ApiConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import com.iqiyi.cola.host.SignedInApp
import standin.FriendRoutes
import standin.StandInServers

/**
 * The chat tab (ChatTabFragment, on QYGameApp with a signed-in user): the "消息" page shows
 * the sessions /v1/chatSession/initChatSession returns (stored in the user's chat database first), the "好友"
 * page the friends from /v1/friend/getUserFriends, and a tap on a session opens ChatActivity for its room; the
 * page's two reloads at once leave one stored row per room.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SignedInApp::class)
class ChatTabTest {

    @get:Rule
    val servers = StandInServers()

    private val routes = FriendRoutes()

    private fun texts(v: View, out: MutableList<String> = ArrayList()): List<String> {
        if (v.visibility != View.VISIBLE) return out
        if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
        return out
    }

    @Test
    fun showsSessionsAndFriendsAndOpensAChat() {
        routes.install(servers.https)
        val me = routes.person("guest").apply { colaId = "100"; nickName = "me" }
        val ann = routes.person("ann").apply { colaId = "200"; nickName = "Ann" }
        val bob = routes.person("bob").apply { colaId = "300"; nickName = "Bob"; online = 1 }
        routes.addSession(me, ann, 7, "hello there", 3, 1_600_000_000_000)
        me.friends.add(ann.colaId)
        me.friends.add(bob.colaId)

        val app = RuntimeEnvironment.getApplication() as QYGameApp
        ApiConfig.baseUrl = "https://api.gameservice.example"
        app.loginSource.cacheUser(User(colaId = "100", nickName = "me"))

        val controller = Robolectric.buildActivity(FragmentActivity::class.java)
        controller.get().setTheme(R.style.AppTheme)
        val activity = controller.setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, ChatTabFragment()).commitNow()
        val root = activity.findViewById<View>(android.R.id.content)

        waitFor("the session with Ann") { texts(root).contains("hello there") }
        assertNotNull(find(root, "Ann"))
        assertEquals("3", (find(root, "hello there")!!.parent as View).findViewById<TextView>(R.id.session_count).text.toString())

        // The friends page sits next to it in the pager.
        activity.findViewById<ViewPager>(R.id.viewpager).currentItem = 1
        waitFor("Bob among the friends") { find(root, "Bob") != null }

        activity.findViewById<ViewPager>(R.id.viewpager).currentItem = 0
        waitFor("the sessions page") { find(root, "hello there")?.isShown == true }
        (find(root, "hello there")!!.parent as View).performClick()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, started.component!!.className)
        assertEquals("7", started.getStringExtra("chatRoomId"))
        assertEquals("200", started.getParcelableExtra<User>("userInfoOpp")!!.colaId)
    }

    @Test
    fun keepsOneRowPerRoomWhenTwoReloadsOverlap() {
        routes.install(servers.https)
        // Another user than the first test's, whose rows stay in the chat database this JVM keeps open.
        val me = routes.person("guest").apply { colaId = "400"; nickName = "me" }
        val ann = routes.person("ann").apply { colaId = "200"; nickName = "Ann" }
        for (room in 1L..30L) routes.addSession(me, ann, room, "text $room", 1, 1_600_000_000_000 + room)
        val app = RuntimeEnvironment.getApplication() as QYGameApp
        ApiConfig.baseUrl = "https://api.gameservice.example"
        app.loginSource.cacheUser(User(colaId = "400", nickName = "me"))

        // The page reloads as its view is made and, told visible by the tab listener, as it resumes: two reloads at once.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).apply { get().setTheme(R.style.AppTheme) }.setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, ChatTabFragment()).commitNow()
        waitFor("the newest room") { find(activity.findViewById(android.R.id.content), "text 30") != null }
        var rooms: List<Long>? = null
        Thread { rooms = ChatDatabase.getInstance(Pair(app, "400")).chatSessionDao.findAll().filter { it!!.myColaId == 400L }.map { it!!.chatRoomId }.sorted() }
                .apply { start(); join(5_000) }
        assertEquals((1L..30L).toList(), rooms)
    }
}

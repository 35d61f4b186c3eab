/*
 * Runs the chat tab inside MainActivity and presses "mark all read". The test then checks two
 * things: the server received only the rooms that had unread messages, and Ann's row no longer
 * shows its count. The foreground tracker and passport must be set up before MainActivity is
 * built. The fragment is added only once the home's tabs exist, and the badge is shown only once
 * the session list has loaded.
 */
package com.iqiyi.cola.friends

import android.view.View
import android.widget.TextView
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.host.SignedInApp
import com.iqiyi.cola.host.find
import com.iqiyi.cola.host.waitFor
import com.iqiyi.cola.main.MainActivity
import com.iqiyi.cola.models.User
import com.iqiyi.cola.passport.PassportFacade
import com.iqiyi.cola.util2.ForegroundTracker
import com.iqiyi.net.ApiConfig
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.FriendRoutes
import standin.StandInServers

/**
 * "Mark all read" on the chat tab (ChatTabFragment in MainActivity, the chat badge up): every session with unread
 * messages is zeroed in the chat database and its room:storeId sent to /v1/chatSession/clearNotReadMsg; the list
 * shows no counts any more.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SignedInApp::class)
class MarkAllReadTest {

    @get:Rule
    val servers = StandInServers()

    @Test
    fun marksEverySessionRead() {
        // Each test here makes its own routes, so people and sessions from other tests do not
        // carry over.
        val routes = FriendRoutes().install(servers.https)
        val me = routes.person("guest").apply { colaId = "100"; nickName = "me" }
        val ann = routes.person("ann").apply { colaId = "200"; nickName = "Ann" }
        val bob = routes.person("bob").apply { colaId = "300"; nickName = "Bob" }
        // The returned session holds the "storeId" that the expected cleared key is built from.
        val withAnn = routes.addSession(me, ann, 7, "hello there", 3, 1_600_000_000_000)
        // Bob's session has 0 unread, so it must not be sent: the expected list has one entry,
        // "7:<Ann's storeId>".
        routes.addSession(me, bob, 9, "see you", 0, 1_600_000_100_000)
        val app = RuntimeEnvironment.getApplication() as QYGameApp
        ApiConfig.baseUrl = "https://api.gameservice.example"
        app.loginSource.cacheUser(User(colaId = "100", nickName = "me"))
        // What the app's start (MainApplicationLogic) sets up for MainActivity.
        ForegroundTracker.register(app)
        PassportFacade.init(app)

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("the home's tabs") { main.findViewById<android.support.design.widget.TabLayout>(R.id.tabs).tabCount > 1 }
        val tab = ChatTabFragment()
        // commitNow adds the fragment synchronously, so its view exists on the next line.
        main.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        val root = tab.view!!
        waitFor("the session with Ann") { find(root, "hello there") != null }
        main.showFriendBadge()

        root.findViewById<View>(R.id.clear_red_point).performClick()
        // This waits only for the first key; the next line then requires exactly Ann's key and
        // nothing more.
        waitFor("the read mark on the server") { me.clearedKeys.isNotEmpty() }
        assertEquals(listOf("7:${withAnn["storeId"]}"), me.clearedKeys)
        waitFor("no unread count") {
            (find(root, "hello there")?.parent as View?)?.findViewById<View>(R.id.session_count)?.visibility == View.GONE
        }
    }
}

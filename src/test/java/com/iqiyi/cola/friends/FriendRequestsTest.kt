package com.iqiyi.cola.friends

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.host.find
import com.iqiyi.cola.host.waitFor
import com.iqiyi.cola.models.User
import com.iqiyi.net.ApiConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import com.iqiyi.cola.host.SignedInApp
import standin.FriendRoutes
import standin.StandInServers

/**
 * Friend requests (ColaMsgNotifyActivity): the requests sent to the signed-in user page in from
 * /v1/chat/getSystemMsgList, 20 a page, more when the list is scrolled to its end; "同意" on a row accepts it
 * (/v1/friend/acceptUserFriend) and the row then shows "已添加", also when bound again; one the asker took back shows the refusal's status.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SignedInApp::class)
class FriendRequestsTest {

    @get:Rule
    val servers = StandInServers()

    private val routes = FriendRoutes()

    @Test
    fun requestsPageInAndOneIsAccepted() {
        routes.install(servers.https)
        val me = routes.person("guest").apply { colaId = "100"; nickName = "me" }
        // 25 people asked; the newest (asker25) is listed first.
        for (i in 1..25) {
            val asker = routes.person("c$i").apply { colaId = (200 + i).toString(); nickName = "asker$i" }
            routes.addRequest(asker, me, 1)
        }
        val app = RuntimeEnvironment.getApplication() as QYGameApp
        ApiConfig.baseUrl = "https://api.gameservice.example"
        app.loginSource.cacheUser(User(colaId = "100", nickName = "me"))

        val controller = Robolectric.buildActivity(ColaMsgNotifyActivity::class.java)
        controller.get().setTheme(R.style.AppTheme)
        val activity = controller.setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)

        waitFor("the first page") { list.adapter?.itemCount == 20 }
        waitFor("the newest request on screen") { find(list, "asker25") != null }

        list.scrollBy(0, 100_000)
        // The last page (5 more) and the "no more" row.
        waitFor("the second page") { list.adapter?.itemCount == 26 }

        list.scrollToPosition(0)
        waitFor("the first row again") { find(list, "asker25") != null }
        val row = find(list, "asker25")!!.parent.parent as View
        val action = row.findViewById<TextView>(R.id.action)
        assertEquals("同意", action.text.toString())
        assertEquals("通过[找人]想加您为好友", row.findViewById<TextView>(R.id.content).text.toString())
        action.performClick()

        waitFor("the accepted row") { action.text.toString() == "已添加" }
        assertTrue(me.friends.contains("225"))
        assertTrue(routes.person("c25").friends.contains("100"))
        assertEquals(2, routes.requests.last().status)

        // Scrolled away and back, the row is bound again and still shows the request accepted.
        list.scrollBy(0, 100_000)
        list.scrollToPosition(0)
        waitFor("the first row bound again") { find(list, "asker25") != null }
        val again = (find(list, "asker25")!!.parent.parent as View).findViewById<TextView>(R.id.action)
        assertEquals("已添加", again.text.toString())
        assertFalse(again.isEnabled)

        // asker24 takes the request back: 同意 gets the server's refusal (E02041) and shows its status.
        routes.requests.removeIf { it.from == "224" }
        val withdrawn = (find(list, "asker24")!!.parent.parent as View).findViewById<TextView>(R.id.action)
        withdrawn.performClick()
        waitFor("the withdrawn row") { withdrawn.text.toString() == "已失效" }
    }
}

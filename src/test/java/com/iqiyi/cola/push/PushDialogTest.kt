/*
 * Walks one friend request from server data to the chat screen. The routes hold Ann's (200)
 * pending request to the signed-in user (100), SearchActivity is brought up in front, and the
 * request is broadcast as a global notification. The banner fragment is read once it has a view.
 * Its agree tap must both add Ann to the user's friends on the routes and start ChatActivity with
 * her.
 */
package com.iqiyi.cola.push

import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.widget.TextView
import com.hyphenate.easeui.EaseUI
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.base.sendGlobalNotification
import com.iqiyi.cola.host.SignedInApp
import com.iqiyi.cola.host.waitFor
import com.iqiyi.cola.main.ChatActivity
import com.iqiyi.cola.models.User
import com.iqiyi.cola.search.SearchActivity
import com.iqiyi.net.ApiConfig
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
import standin.StandInServers

/**
 * The in-app push banners (PushDispatchActivity): a friend request the app passes on in the foreground (the
 * "general_message" global notification) shows its banner over the screen in front, with the sender and how they
 * found the user; "agree" accepts it on the server and opens the chat with the new friend.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SignedInApp::class)
class PushDialogTest {

    @get:Rule
    val servers = StandInServers()

    @Test
    fun aFriendRequestShowsItsBannerAndAgreeOpensTheChat() {
        // The people and requests set on these routes are what the app's HTTPS calls see.
        val routes = FriendRoutes().install(servers.https)
        val me = routes.person("guest").apply { colaId = "100"; nickName = "me" }
        val ann = routes.person("ann").apply { colaId = "200"; nickName = "Ann" }
        routes.addRequest(ann, me, 1)
        val app = RuntimeEnvironment.getApplication() as QYGameApp
        ApiConfig.baseUrl = "https://api.gameservice.example"
        app.loginSource.cacheUser(User(colaId = "100", nickName = "me"))
        // The IM layer is started as user 100, the same id as the cached user and the request's
        // "to" field.
        EaseUI.getInstance().init(app, "100")

        val controller = Robolectric.buildActivity(SearchActivity::class.java)
        // The theme goes on the unstarted activity so it is in place when setup() builds the
        // layout.
        controller.get().setTheme(R.style.AppTheme)
        val screen = controller.setup().get()

        // As the app's IM listener passes a foreground friend request on.
        val request = """{"itype":"system","from":200,"to":100,"nickName":"Ann","userIcon":"",""" +
                """"msgContent":{"businessType":3,"sourceType":1}}"""
        LocalBroadcastManager.getInstance(app).sendGlobalNotification(Bundle().apply { putString("general_message", request) })
        // The banner appears only after the broadcast is handled, so the test polls until the
        // tagged fragment has a view.
        waitFor("the friend request banner") {
            (screen.supportFragmentManager.findFragmentByTag("FriendRequestPushNotifyDialogFragment") as? FriendRequestPushNotify)?.view != null
        }
        val banner = screen.supportFragmentManager.findFragmentByTag("FriendRequestPushNotifyDialogFragment")!!.view!!
        assertEquals("Ann", banner.findViewById<TextView>(R.id.nickname_tv).text.toString())
        assertEquals("通过[找人]请求添加你为好友", banner.findViewById<TextView>(R.id.content_tv).text.toString())

        banner.findViewById<TextView>(R.id.agreeTV).performClick()
        // The chat may start after queued work, so the test waits on peekNextStartedActivity
        // before nextStartedActivity takes the intent off the queue.
        waitFor("the chat with Ann") { shadowOf(app).peekNextStartedActivity() != null }
        val chat = shadowOf(app).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        assertEquals("200", chat.getParcelableExtra<User>("userInfoOpp")!!.colaId)
        assertTrue(me.friends.contains("200"))
    }
}

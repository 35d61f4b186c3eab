package com.iqiyi.cola.competitionroom

import android.os.Bundle
import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.TextView
import com.iqiyi.cola.R
import com.iqiyi.cola.log.Logger
import com.iqiyi.net.ApiConfig
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.CompetitionRoutes
import standin.StandInServers

/**
 * A room player's profile card: it loads the player, their medals and the friend relation from the app API
 * stand-in, and "加好友" sends a friend request for this room.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CompetitionUserInfoDialogTest {

    @get:Rule
    val servers = StandInServers()

    private val routes = CompetitionRoutes()

    /**
     * Runs the main looper each round so that callbacks posted to it get delivered, sleeps 20 ms,
     * and gives up after 20 seconds without throwing, so on a timeout it is the following
     * assertions that fail.
     */
    private fun waitFor(view: View, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!check() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun cardShowsThePlayerAndSendsAFriendRequest() {
        // The app initialises the logger at start.
        Logger.init(RuntimeEnvironment.application)
        routes.install(servers.https)
        ApiConfig.baseUrl = "https://api.gameservice.example"
        routes.player("guest").apply { colaId = "100"; nickName = "me" }
        // The profile data the card should show: nickname "strong", a city, and two medal entries
        // with counts 1 and 0.
        routes.player("other").apply { colaId = "200"; nickName = "strong"; city = "杭州"; medals["常胜将军"] = 1; medals["新手"] = 0 }

        // The theme is set before setup() so that the dialog's views inflate with the app's
        // styles.
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(R.style.AppTheme)
        val activity = controller.setup().get()
        val dialog = CompetitionUserInfoDialog()
        // colaId 200 matches the player seeded as "other", so the name and id asserted below come
        // from that entry; cptRoomId 7 is the room the friend request is sent for.
        dialog.arguments = Bundle().apply { putLong("colaId", 200); putLong("cptRoomId", 7); putBoolean("isMeself", false) }
        dialog.show(activity.supportFragmentManager, "user")
        // show() only schedules the fragment transaction; running it here makes dialog.view
        // non-null on the next line.
        activity.supportFragmentManager.executePendingTransactions()
        val view = dialog.view!!
        waitFor(view) { view.findViewById<View>(R.id.user_info).visibility == View.VISIBLE }

        assertEquals("strong", view.findViewById<TextView>(R.id.user_name).text.toString())
        // The id label is a fixed prefix followed by the colaId argument, so 200 gives "奇趣号：200".
        assertEquals("奇趣号：200", view.findViewById<TextView>(R.id.user_cola).text.toString())
        val addFriend = view.findViewById<TextView>(R.id.add_friend)
        assertEquals("加好友", addFriend.text.toString())

        addFriend.performClick()
        // The label changes once the friend request's response has been handled, so it is polled
        // rather than read right away.
        waitFor(view) { addFriend.text.toString() == "等待通过" }
        assertEquals("等待通过", addFriend.text.toString())
        assertEquals(listOf("200"), routes.player("guest").friendRequests)
    }
}

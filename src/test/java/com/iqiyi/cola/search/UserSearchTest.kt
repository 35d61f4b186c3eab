/*
 * Drives SearchActivity against FriendRoutes seeded with three people, the signed-in "guest" being
 * colaId 100. The first test searches for Ann and waits for her row. It then uses that same row
 * for the friend request and the profile tap, checking each against what the routes recorded or
 * the intent started. The second test checks that a blank keyword leaves the routes' searches
 * empty and the result list gone.
 */
package com.iqiyi.cola.search

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.models.User
import com.iqiyi.cola.user.UserProfileActivity
import com.iqiyi.net.ApiConfig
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
import com.iqiyi.cola.host.SignedInApp
import com.iqiyi.cola.host.find
import com.iqiyi.cola.host.waitFor
import standin.FriendRoutes
import standin.StandInServers
import java.time.Duration

/**
 * User search (SearchActivity): the keyword goes to /v1/user/searchUserInfo, each match is a row; "加好友" on a
 * row sends the friend request, a tap on the row opens that user's profile. An empty keyword is never sent.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SignedInApp::class)
class UserSearchTest {

    @get:Rule
    val servers = StandInServers()

    /**
     * JUnit builds a new test instance for each test, so each test gets fresh routes, installed in
     * signIn.
     */
    private val routes = FriendRoutes()

    /**
     * The theme is applied before setup() so the activity inflates with it.
     */
    private fun open(): SearchActivity {
        val controller = Robolectric.buildActivity(SearchActivity::class.java)
        controller.get().setTheme(R.style.AppTheme)
        return controller.setup().get()
    }

    @Before
    fun signIn() {
        routes.install(servers.https)
        routes.person("guest").apply { colaId = "100"; nickName = "me" }
        routes.person("ann").apply { colaId = "200"; nickName = "Ann" }
        routes.person("bob").apply { colaId = "300"; nickName = "Bob" }
        ApiConfig.baseUrl = "https://api.gameservice.example"
        (RuntimeEnvironment.getApplication() as QYGameApp).loginSource.cacheUser(User(colaId = "100", nickName = "me"))
    }

    @Test
    fun searchAddsAFriendAndOpensTheProfile() {
        val activity = open()
        activity.findViewById<EditText>(R.id.search_et).setText("Ann")
        activity.findViewById<View>(R.id.search_tv).performClick()

        val list = activity.findViewById<RecyclerView>(R.id.search_result_rv)
        waitFor("Ann's row") { find(list, "Ann") != null }
        // Exactly one recorded search means the click sent the keyword once.
        assertEquals(listOf("Ann"), routes.searches)
        // Bob must not match the keyword.
        assertEquals(1, list.adapter!!.itemCount)
        // With a single item, the first child is Ann's row.
        val row = list.getChildAt(0)
        assertEquals("ID：200", row.findViewById<TextView>(R.id.cola_id_tv).text.toString())

        row.findViewById<View>(R.id.add_friend_tv).performClick()
        // The request is checked only after the row shows its waiting view.
        waitFor("the waiting state") { row.findViewById<View>(R.id.wait_reply_tv).visibility == View.VISIBLE }
        assertEquals("200", routes.requests.single().to)
        assertEquals("100", routes.requests.single().from)

        // This time the row itself is tapped, not its add view.
        row.performClick()
        waitFor("the profile") { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(UserProfileActivity::class.java.name, started.component!!.className)
        assertEquals("200", started.getStringExtra("com.iqiyi.cola.user.UserProfileActivity.ColaId"))
        assertTrue(started.getBooleanExtra("com.iqiyi.cola.user.UserProfileActivity.isOther", false))
    }

    @Test
    fun emptyKeywordIsNotSent() {
        val activity = open()
        activity.findViewById<EditText>(R.id.search_et).setText("")
        activity.findViewById<View>(R.id.search_tv).performClick()
        // Nothing is expected to arrive, so the looper is run 500 ms ahead before checking that no
        // search was sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertTrue(routes.searches.isEmpty())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.search_result_rv).visibility)
    }
}

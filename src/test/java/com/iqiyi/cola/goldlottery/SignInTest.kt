/*
 * Runs SignInFragment inside a bare FragmentActivity against the sign-in routes that LotteryRoutes
 * puts on the rule's HTTPS server. Each test then polls the fragment's title until the request's
 * outcome shows, and checks the player record that the routes keep for "guest". The second test
 * sets that record before showSignIn, so the first request already meets a signed day.
 */
package com.iqiyi.cola.goldlottery

import android.app.Application
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.widget.TextView
import com.iqiyi.cola.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.LotteryRoutes
import standin.StandInServers

/**
 * Daily sign-in: SignInFragment as SignInActivity adds it (signInStatus 0 = not signed yet) calls
 * /v1/activity/signIn on the stand-in and shows the result.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SignInTest {

    /**
     * The rule is set up around each test, so the servers exist before showSignIn installs the
     * routes on them.
     */
    @get:Rule
    val servers = StandInServers()

    private val routes = LotteryRoutes()

    private fun showSignIn(): FragmentActivity {
        routes.install(servers.https)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow attaches the fragment at once, so its title view exists before waitForTitle
        // starts reading it.
        activity.supportFragmentManager.beginTransaction()
                .add(android.R.id.content, SignInFragment.newInstance(0, 0, null))
                .commitNow()
        return activity
    }

    /**
     * Polls for at most 15 seconds. Each pass idles the main looper so posted network callbacks
     * run, then reads the title. It returns the first title that matches one of those given, or
     * else the last one read, so a failed assertion shows what was on screen.
     */
    private fun waitForTitle(activity: FragmentActivity, vararg titles: String): String {
        val end = System.currentTimeMillis() + 15_000
        var title = ""
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            title = activity.findViewById<TextView>(R.id.tv_sign_title).text.toString()
            if (title in titles) return title
            Thread.sleep(20)
        }
        return title
    }

    @Test
    fun signingInCountsTheDayAndShowsSuccess() {
        val activity = showSignIn()

        // The failure title is listed too, so a failed request ends the wait early instead of
        // using up the 15 seconds.
        assertEquals("签到成功", waitForTitle(activity, "签到成功", "签到失败"))
        assertEquals(1, routes.player("guest").signInDays)
        assertEquals(1, routes.player("guest").signInStatus)
    }

    @Test
    fun secondSignInTheSameDayShowsAlreadySigned() {
        // Status 1 and 3 days are set before the fragment exists. An unchanged 3 afterwards shows
        // that the repeated request added no day.
        routes.player("guest").signInStatus = 1
        routes.player("guest").signInDays = 3
        val activity = showSignIn()

        assertEquals("今日已签到", waitForTitle(activity, "今日已签到", "签到失败"))
        assertEquals(3, routes.player("guest").signInDays)
    }
}

package com.iqiyi.cola.bonus

import android.os.Looper
import android.support.v4.app.DialogFragment
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.host.SignedInApp
import com.iqiyi.cola.passport.PassportFacade
import com.iqiyi.cola.host.SignedInUser
import com.iqiyi.cola.host.waitFor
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
import org.robolectric.shadows.ShadowChoreographer
import standin.StandInServers
import standin.PrizeRoutes
import com.iqiyi.cola.RouteActivity
import android.content.Intent
import android.net.Uri

/**
 * Bonus points: the `integral` deep link (RouteActivity) marks the signed-in player as a bonus-points user
 * (/v1/bonusPoints/mark) when the link names the player's own passport and comes from "get"; any other link marks
 * nobody.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SignedInApp::class)
class BonusPointsMarkTest {

    @get:Rule(order = 0)
    val servers = StandInServers()

    @get:Rule(order = 1)
    val signedIn = SignedInUser(servers, "13800138055")

    private val routes = PrizeRoutes()
    private val app get() = RuntimeEnvironment.getApplication() as QYGameApp

    @Before
    fun installRoutes() {
        routes.install(servers.https)
    }

    @After
    fun clearRoute() = RouteActivity.sharedData.clear()

    /**
     * Returns only once the activity is finishing, so the link has been handled before the caller
     * checks any marks.
     */
    private fun open(link: String): RouteActivity {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(app, RouteActivity::class.java)
        val activity = Robolectric.buildActivity(RouteActivity::class.java, intent).create().get()
        waitFor("the route handled") { activity.isFinishing }
        return activity
    }

    /**
     * Sums `bonusMarks` over every player the routes know, so a mark given to the wrong player
     * would still be counted.
     */
    private fun marks() = routes.players.values.sumBy { it.bonusMarks }

    @Test
    fun integralLinkForThisPassportMarksTheBonusPointsUser() {
        var passportId: String? = null
        // The passport id is read asynchronously, and any error fails the test; the negative links
        // below need this real id.
        PassportFacade.getPassportInfoFlow().subscribe({ passportId = it.passportId }, { throw AssertionError(it) })
        waitFor("the passport info") { passportId != null }

        // Another passport, or a link not from "get": nobody is marked.
        open("cola://com.iqiyi.cola/page/integral?from=get&passportId=someone-else")
        open("cola://com.iqiyi.cola/page/integral?from=share&passportId=$passportId")
        // Gives the two rejected links time to reach the server before asserting zero; without the
        // pause, `0` could pass just because a request had not landed yet.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, marks())

        open("cola://com.iqiyi.cola/page/integral?from=get&passportId=$passportId")
        waitFor("the mark") { marks() == 1 }
        // Only one request was ever made, so the two rejected links sent nothing to the server.
        assertEquals(listOf("/v1/bonusPoints/mark"), routes.requests)
    }
}

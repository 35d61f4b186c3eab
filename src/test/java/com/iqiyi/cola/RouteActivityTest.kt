package com.iqiyi.cola

import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.iqiyi.cola.host.SignedInApp
import com.iqiyi.cola.main.MainActivity
import com.iqiyi.cola.models.User
import com.iqiyi.cola.passport.PassportFacade
import com.iqiyi.passport.api.PassportClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Deep links /page/<target>, resolved to RouteActivity by the manifest, while the main screen is not running: each opens MainActivity and
 * closes; gameCenter keeps its game and team room for the home tab (only for a user with a colaId), integral keeps
 * its from / passportId for MainActivity to check after login when nobody is signed in; a target it does not know
 * only closes.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SignedInApp::class)
class RouteActivityTest {

    @After
    fun forget() {
        RouteActivity.sharedData.clear()
    }

    /** The link as the system opens it: the manifest's filter resolves it to RouteActivity. */
    private fun open(link: String): RouteActivity {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        val resolved = RuntimeEnvironment.getApplication().packageManager.resolveActivity(intent, 0)
        assertEquals(RouteActivity::class.java.name, resolved?.activityInfo?.name)
        val activity = Robolectric.buildActivity(RouteActivity::class.java, intent).create().get()
        shadowOf(Looper.getMainLooper()).idle()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(activity.isFinishing)
        return activity
    }

    private fun signedIn(colaId: String) =
            (RuntimeEnvironment.getApplication() as QYGameApp).loginSource.cacheUser(User(colaId = colaId))

    @Test
    fun gameCenterKeepsTheGameAndTeamRoomForTheHomeTab() {
        signedIn("7001")
        open("cola://com.iqiyi.cola/page/gameCenter?gameId=31&teamRoomId=9000000001")
        assertEquals("31", RouteActivity.sharedData["com.iqiyi.cola.RouteActivity.gameId"])
        assertEquals("9000000001", RouteActivity.sharedData["com.iqiyi.cola.RouteActivity.teamRoomId"])
        // Read once: the home tab consumes them.
        assertFalse(RouteActivity.sharedData.containsKey("com.iqiyi.cola.RouteActivity.gameId"))
    }

    @Test
    fun gameCenterWithoutColaIdKeepsNothing() {
        signedIn("")
        open("cola://com.iqiyi.cola/page/gameCenter?gameId=31&teamRoomId=9000000001")
        assertTrue(RouteActivity.sharedData.isEmpty())
    }

    @Test
    fun integralLoggedOutKeepsFromAndPassportId() {
        // The passport SDK as the app's start sets it up (GameAppBase), nobody signed in.
        PassportFacade.init(RuntimeEnvironment.getApplication())
        val end = System.currentTimeMillis() + 15_000
        while (PassportClient.getContext() == null && System.currentTimeMillis() < end) Thread.sleep(20)
        open("cola://com.iqiyi.cola/page/integral?from=get&passportId=p42")
        assertEquals("get", RouteActivity.sharedData["com.iqiyi.cola.RouteActivity.from"])
        assertEquals("p42", RouteActivity.sharedData["com.iqiyi.cola.RouteActivity.passportId"])
    }

    @Test
    fun mainOpensTheMainScreen() {
        open("cola://com.iqiyi.cola/page/main")
        assertTrue(RouteActivity.sharedData.isEmpty())
    }

    @Test
    fun anUnknownPageClosesWithoutOpeningAnything() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("cola://com.iqiyi.cola/page/nowhere"))
        val activity = Robolectric.buildActivity(RouteActivity::class.java, intent).create().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(activity.isFinishing)
    }
}

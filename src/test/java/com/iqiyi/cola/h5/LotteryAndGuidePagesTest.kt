/*
 * Robolectric tests that drive the lottery and guide web activities as a signed-in user, then read
 * back what each WebView loaded and which cookies CookieManager holds for the page URL. A user is
 * cached before each test, so activities find it when they are created. Each test builds
 * activities, idles the main looper so posted work runs, and checks the shadow WebView's last
 * loaded URL. The records page is built from the intent the lottery activity recorded on click,
 * not from a fresh intent.
 */
package com.iqiyi.cola.h5

import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.h5.guide.GuideActivity
import com.iqiyi.cola.h5.lottery.LotteryMainActivity
import com.iqiyi.cola.h5.lottery.LotteryRecordsActivity
import com.iqiyi.cola.host.SignedInApp
import com.iqiyi.cola.models.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The lottery pages and the guide: LotteryMainActivity loads the lottery page with the signed-in user's cookies and
 * its records link opens LotteryRecordsActivity on the records page; GuideActivity loads the guide, and asks the
 * page to update each time it comes back.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SignedInApp::class)
class LotteryAndGuidePagesTest {

    /**
     * A getter, so each access reads the Application of the running test rather than one captured
     * when the class was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs before every test, so the lottery page can write authCookie=ac8, passportId=p8 and
     * colaId=7002 into the cookies the checks below expect.
     */
    @Before
    fun signedIn() {
        (app as QYGameApp).loginSource.cacheUser(User(colaId = "7002", passportId = "p8").apply { authCookie = "ac8" })
    }

    /**
     * Only the URL most recently passed to the WebView, so a later javascript: call replaces the
     * page URL in the answer.
     */
    private fun loaded(activity: android.app.Activity): String? =
            shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadedUrl

    @Test
    fun lotteryRecordsAndGuideLoadTheirPages() {
        val lottery = Robolectric.buildActivity(LotteryMainActivity::class.java, Intent(app, LotteryMainActivity::class.java)).setup().get()
        // Runs the posted work, such as writing cookies, before anything is read.
        shadowOf(Looper.getMainLooper()).idle()
        val page = "https://h5.example/activity/lottery/index.html#/main"
        assertEquals(page, loaded(lottery))
        // getCookie gives null when nothing is set; the empty string turns that into failing
        // contains checks with a message instead of a crash.
        val cookies = CookieManager.getInstance().getCookie(page) ?: ""
        for (c in listOf("apiKey=android", "authCookie=ac8", "passportId=p8", "colaId=7002")) {
            assertTrue("$c in $cookies", cookies.contains(c))
        }

        lottery.findViewById<View>(R.id.recordsTvNormal).performClick()
        val next = shadowOf(lottery).nextStartedActivity
        assertEquals(LotteryRecordsActivity::class.java.name, next.component!!.className)
        val records = Robolectric.buildActivity(LotteryRecordsActivity::class.java, next).setup().get()
        assertEquals("https://h5.example/activity/lottery/index.html#/records", loaded(records))

        // Created and started but not resumed, so the first load can be read before resume sends
        // its update call.
        val guide = Robolectric.buildActivity(GuideActivity::class.java, Intent(app, GuideActivity::class.java)).create().start()
        assertEquals("https://h5.example/guide/index.html", loaded(guide.get()))
        guide.resume()
        assertTrue(loaded(guide.get())!!.startsWith("javascript:") && loaded(guide.get())!!.contains("window.update()"))
    }

    /** The position comes from the location stand-in (Baidu's client over the platform's last known fix). */
    @Test
    fun thePageGetsTheDevicesPositionAsCookies() {
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION)
        val manager = app.getSystemService(android.content.Context.LOCATION_SERVICE) as android.location.LocationManager
        shadowOf(manager).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true)
        shadowOf(manager).setLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER,
                android.location.Location(android.location.LocationManager.NETWORK_PROVIDER).apply { latitude = 31.23; longitude = 121.47 })
        Robolectric.buildActivity(LotteryMainActivity::class.java, Intent(app, LotteryMainActivity::class.java)).setup()
        // Lets the posted location and cookie work run, so the numbers 31.23 and 121.47 can show
        // up as cookie text.
        shadowOf(Looper.getMainLooper()).idle()
        val cookies = CookieManager.getInstance().getCookie("https://h5.example/activity/lottery/index.html#/main") ?: ""
        assertTrue(cookies, cookies.contains("latitude=31.23") && cookies.contains("longitude=121.47"))
    }
}

/*
 * Opens the two H5 activities under SignedInApp, with a user cached before each test. open()
 * checks the URL the WebView last loaded and the cookies CookieManager holds for the page before
 * it returns the activity. The tests then take the object registered as "COLA" from the WebView's
 * shadow and call its methods directly, as a page's script would. After each call they idle the
 * main looper so that posted work runs. The play test also seeds game details in the database,
 * sets the stamina MainTabTitleView holds and signs in to the passport through PassportSignIn.
 */
package com.iqiyi.cola.h5

import android.content.Intent
import android.os.Looper
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.TextView
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.host.PassportSignIn
import com.iqiyi.cola.host.SignedInApp
import com.iqiyi.cola.host.waitFor
import com.iqiyi.cola.main.MainActivity
import com.iqiyi.cola.game.asset.GameDetail
import com.iqiyi.cola.game.asset.GameMetaDatabase
import com.iqiyi.cola.gamehall.model.PhysicalItem
import com.iqiyi.cola.main.MainTabTitleView
import com.iqiyi.cola.main.PhysicalInsufficientDialog
import com.iqiyi.cola.passport.PassportFacade
import org.junit.Rule
import standin.StandInServers
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import com.iqiyi.cola.models.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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
 * The app's web pages: H5GeneralActivity / H5NoTittleGeneralActivity open the URL they are given, with the app's
 * cookies (device and the signed-in user's) set for it; the page's "COLA" JavaScript bridge reaches the app:
 * action opens the screen its jump type names, share opens the share dialog, back closes the page, play opens a game
 * the player's stamina covers (and the stamina dialog for one it does not).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SignedInApp::class)
class H5PageTest {

    /**
     * Order 0 makes the servers start before PassportSignIn, which is built on them.
     */
    @get:Rule(order = 0)
    val servers = StandInServers()

    /**
     * Gives the play test its SMS sign-in through logIn.
     */
    @get:Rule(order = 1)
    val sdk = PassportSignIn(servers)

    private val page = "https://api.gameservice.example/h5/lottery.html"

    /**
     * The colaId, passportId and authCookie cached here are the values that open() expects to find
     * among the page's cookies.
     */
    @Before
    fun signedIn() {
        (RuntimeEnvironment.getApplication() as QYGameApp).loginSource
                .cacheUser(User(colaId = "7001", passportId = "p7").apply { authCookie = "ac7" })
    }

    /**
     * Both activities take the page through the same extras, so one helper covers both and checks
     * the URL and cookies the same way.
     */
    private fun <T : H5BaseActivity> open(cls: Class<T>): T {
        val intent = Intent(RuntimeEnvironment.getApplication(), cls)
                .putExtra("bundle_url", page).putExtra("bundle_title", "Lottery")
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        // Runs the work the activity posted during setup before the loaded URL and the cookies are
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        val webView = activity.findViewById<WebView>(R.id.webView)
        assertEquals(page, shadowOf(webView).lastLoadedUrl)
        // getCookie gives null when no cookie is set. The empty string turns that into failing
        // contains checks whose message prints the cookies.
        val cookies = CookieManager.getInstance().getCookie(page) ?: ""
        for (c in listOf("apiKey=android", "authCookie=ac7", "passportId=p7", "colaId=7001")) {
            assertTrue("$c in $cookies", cookies.contains(c))
        }
        return activity
    }

    @Test
    fun generalPageLoadsWithCookiesAndItsBridgeReachesTheApp() {
        val activity = open(H5GeneralActivity::class.java)
        assertEquals("Lottery", activity.findViewById<TextView>(R.id.titleTv).text.toString())
        // The cast holds only when the activity registered itself as the bridge, so the calls
        // below reach the activity's own methods.
        val cola = shadowOf(activity.findViewById<WebView>(R.id.webView)).getJavascriptInterface("COLA") as H5GeneralActivity

        // With jump type 1003 and an empty JSON object, the test expects MainActivity to be
        // started with the win-VIP tab action.
        cola.action(1003, "{}")
        shadowOf(Looper.getMainLooper()).idle()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertEquals("change_to_win_vip_tab", next.action)

        cola.share("Win VIP", "Play and win", "https://api.gameservice.example/icon.png", page)
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("CommonShareDialogFragment"))

        cola.back()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun untitledPageLoadsWithCookiesAndBackCloses() {
        val activity = open(H5NoTittleGeneralActivity::class.java)
        val cola = shadowOf(activity.findViewById<WebView>(R.id.webView)).getJavascriptInterface("COLA") as H5NoTittleGeneralActivity
        cola.back()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun playOpensAGameTheStaminaCoversAndRefusesOneItDoesNot() {
        val app = RuntimeEnvironment.getApplication()
        // Room refuses database work on the main thread, so the inserts run on an executor and
        // get() waits for them. In each pair the second value is the stamina that game needs: 2
        // for game 5 and 20 for game 6.
        Executors.newSingleThreadExecutor().submit(Callable {
            for ((id, sp) in listOf(5 to 2, 6 to 20)) {
                GameMetaDatabase.getInstance(app).gameDetailDao.insert(GameDetail(id, sp, "Game $id", "", "", "", "", IntArray(0), "1",
                        0, "cocos", IntArray(0), 2, 30, "", 0, 0, null, arrayOf(), null, null))
            }
        }).get()
        // Holding 10 stamina covers game 5's 2 but not game 6's 20.
        MainTabTitleView.physicalItem = PhysicalItem(staminaPoints = 10)
        // play needs a passport session: an SMS sign-in against the passport stand-in.
        sdk.logIn("13800138077")
        // The finally block resets the flag even when an assertion fails. The passport keeps its
        // state for the whole JVM, so later tests would otherwise start signed in.
        PassportFacade.setLoggedIn(true)
        try {
            val activity = open(H5GeneralActivity::class.java)
            val cola = shadowOf(activity.findViewById<WebView>(R.id.webView)).getJavascriptInterface("COLA") as H5GeneralActivity
            cola.play("5")
            // play starts the game only after its checks complete, so the test peeks until an
            // intent appears before it takes and checks it.
            waitFor("the game") { shadowOf(activity).peekNextStartedActivity() != null }
            assertEquals("cola://com.iqiyi.cola/game?gameId=5&source=1", shadowOf(activity).nextStartedActivity.dataString)
            // 20 stamina needed, 10 held: the stamina dialog instead.
            cola.play("6")
            waitFor("the stamina dialog") { activity.supportFragmentManager.fragments.any { it is PhysicalInsufficientDialog } }
            // Peeking finds nothing, so no game was started for game 6, only the dialog.
            assertEquals(null, shadowOf(activity).peekNextStartedActivity())
        } finally {
            PassportFacade.setLoggedIn(false)
        }
    }
}

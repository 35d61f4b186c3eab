/*
 * Checks the React Native screen's launch and two native modules by calling them directly. The
 * first test starts GamesRNActivtiy from a plain activity and reads the ReactRootView's module
 * name and props. The second caches a user, asks IGAppModule for the config and the user, and
 * feeds getConfig's serverHost to IGNetModule's post and get. Each module answer is collected by
 * an Answer promise and awaited before the next step.
 */
package com.iqiyi.cola.rn

import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.view.ViewGroup
import com.facebook.react.ReactRootView
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.iqiyi.cola.AppConfigurator
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.host.SignedInApp
import com.iqiyi.cola.models.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.StandInServers

/**
 * The React Native screens: GamesRNActivtiy.start opens the JS component "iQiYiGamesRN" with its page and colaId as
 * launch props; the native modules the JS side calls answer: IGRNApp's getConfig (the server host) and getMyInfo (the
 * signed-in user), IGRNNetwork's get and post against that server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SignedInApp::class)
class GamesRNTest {

    @get:Rule
    val servers = StandInServers()

    /**
     * Stores a resolved value, or a rejection as an exception; a later call overwrites the earlier
     * one.
     */
    private class Answer : Promise {
        var value: Any? = null
        var error: Throwable? = null
        override fun resolve(value: Any?) {
            this.value = value
        }

        override fun reject(reason: Throwable) {
            error = reason
        }

        override fun reject(code: String, message: String) {
            error = RuntimeException("$code $message")
        }

        // Polls up to 15 seconds, idling the main looper between checks. A rejection fails the
        // test; a timeout leaves value null, so the cast throws.
        fun await(): ReadableMap {
            val end = System.currentTimeMillis() + 15_000
            while (value == null && error == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            assertNull(error)
            return value as ReadableMap
        }
    }

    @Test
    fun startOpensTheComponentWithItsLaunchProps() {
        val from = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        GamesRNActivtiy.start(from, "rankList", "7001")
        // The screen is built from the intent start() queued on from, extras included.
        val screen = Robolectric.buildActivity(GamesRNActivtiy::class.java, shadowOf(from).nextStartedActivity).setup().get()
        // The ReactRootView is the first child of the content view.
        val root = screen.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ReactRootView
        assertEquals("iQiYiGamesRN", root.jsModuleName)
        assertEquals("rankList", root.appProperties!!.getString("page"))
        assertEquals("7001", root.appProperties!!.getString("colaId"))
    }

    @Test
    fun nativeModulesAnswerTheJsSide() {
        val app = RuntimeEnvironment.getApplication()
        AppConfigurator.configureNetwork(app) // as the app's start does (GameAppBase)
        (app as QYGameApp).loginSource.cacheUser(User(colaId = "7001", nickName = "Ann"))
        val context = ReactApplicationContext(app)
        val appModule = IGAppModule(context)

        // getConfig is asked after configureNetwork; its serverHost is reused for both network
        // calls.
        val config = Answer().also { appModule.getConfig(it) }.await()
        val server = config.getString("serverHost")!!
        val me = Answer().also { appModule.getMyInfo(it) }.await()
        assertEquals("7001", me.getString("colaId"))
        assertEquals("Ann", me.getString("nickName"))

        val net = IGNetModule(context)
        val posted = Answer().also {
            // The posted text must reach the server's feedbacks unchanged.
            net.post(server, "/v1/app/userFeedback", Arguments.createMap().apply { putString("feedbackText", "too hard") }, it)
        }.await()
        assertEquals("A00000", posted.getString("code"))
        // single() also fails if the post was sent more than once.
        assertEquals("too hard", servers.https.feedbacks.single()["feedbackText"])

        val fetched = Answer().also { net.get(server, "/v1/app/userFeedback", Arguments.createMap(), it) }.await()
        // The same endpoint read with GET and no text: the server's refusal reaches the JS side as it came.
        assertEquals("E00001", fetched.getString("code"))
    }
}

/*
 * Exercises ActivityRouter with a route table filled before each test: starting a matching URL,
 * forwarding a deep link through CenterRouterActivity, handling an unknown registry id in
 * TransitionActivity, dropping a malformed rule, and letting an interceptor veto a start. Started
 * intents are read from Robolectric's shadows, and each IRouteCallBack event is appended to events
 * so the exact sequence can be compared. The transition test resets the debug printer and dynamic
 * router it sets in a finally block.
 */
package org.velreren.video.router

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import com.iqiyi.router.res.AppResources
import org.velreren.video.router.callback.IRouteCallBack
import org.velreren.video.router.dynamic.DynamicRouter
import org.velreren.video.router.utils.RouterDebug
import org.velreren.video.router.router.ActivityRouter
import org.velreren.video.router.router.IRouteInterceptor
import org.velreren.video.router.view.CenterRouterActivity
import org.velreren.video.router.view.TransitionActivity

/**
 * The router job: the app fills the route table (ActivityRouter.initActivityRouterTable), then a URL started
 * through ActivityRouter, or handed to CenterRouterActivity as a deep link, opens the Activity its rule names,
 * with the rule's typed parameters and the query as extras.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ActivityRouterTest {

    private val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * Every rule points to TransitionActivity, so the started component's class name shows that a
     * rule matched.
     */
    private val target = TransitionActivity::class.java.name
    private val events = mutableListOf<String>()

    private val callback = object : IRouteCallBack {
        override fun notFound(context: Context, url: String) { events += "notFound $url" }
        override fun beforeOpen(context: Context, url: String) { events += "beforeOpen" }
        override fun afterOpen(context: Context, url: String) { events += "afterOpen" }
        override fun error(context: Context, url: String, e: Throwable) { events += "error $e" }
    }

    @Before
    fun fillTable() {
        ActivityRouter.getInstance().init(app)
        ActivityRouter.getInstance().initActivityRouterTable { table ->
            table["iqiyi://router/video/:i{id}"] = target
            table["iqiyi://router/bad/:i{id}/:i{id}"] = target
        }
    }

    @Test
    fun registeredRouteOpensItsActivityWithParams() {
        // Segment 42 becomes the int extra id and the query from=home a string extra; started from
        // the Application, the intent is expected to carry FLAG_ACTIVITY_NEW_TASK.
        ActivityRouter.getInstance().start(app, "iqiyi://router/video/42?from=home", callback)

        val started = shadowOf(app).nextStartedActivity
        assertEquals(target, started.component!!.className)
        assertEquals(42, started.getIntExtra("id", 0))
        assertEquals("home", started.getStringExtra("from"))
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertEquals(listOf("beforeOpen", "afterOpen"), events)
    }

    @Test
    fun centerRouterActivityForwardsItsDeepLink() {
        // The qycenter link's path /router/video/7 is expected to reach the iqiyi video rule,
        // giving id 7, after which the activity finishes itself.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("qycenter://qiyi.video.center/router/video/7"))
        val activity = Robolectric.buildActivity(CenterRouterActivity::class.java, link).create().get()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(target, started.component!!.className)
        assertEquals(7, started.getIntExtra("id", 0))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun transitionActivityReportsTheUnknownRouteAndReloadsTheDynamicRoutes() {
        val reports = mutableListOf<String>()
        var loads = 0
        // The printer joins each reported error's message and its text with a colon, matching the
        // expected string below.
        RouterDebug.setDebugPrinter { e, message -> reports += "${e.message}: $message" }
        ActivityRouter.getInstance().setDynamicRouter(object : DynamicRouter() {
            override fun load(callback: DynamicRouter.Callback2<Void>) { loads++ }
        })
        try {
            // Registry id 100_200 matches no rule; the JSON carries the same biz ids.
            val unknown = Intent(app, TransitionActivity::class.java)
                .putExtra("PARAM_REGISTRY_ID", "100_200")
                .putExtra("PARAM_REGISTRY_JSON", "{\"biz_id\":\"100\",\"biz_sub_id\":\"200\"}")
            val activity = Robolectric.buildActivity(TransitionActivity::class.java, unknown).create().get()

            assertEquals(listOf("Route 100_200 not found: update dynamic schemes"), reports)
            assertEquals(1, loads)
            // While routes reload, the loading view shows and the empty view stays hidden; a click
            // on the empty view still starts a second load.
            assertEquals(android.view.View.VISIBLE, activity.findViewById<android.view.View>(AppResources.IdRes.router_loading_view).visibility)
            val empty = activity.findViewById<android.view.View>(AppResources.IdRes.router_empty_view)
            assertEquals(android.view.View.GONE, empty.visibility)
            empty.performClick()
            assertEquals(2, loads)
            assertFalse(activity.isFinishing)

            // An intent without registry extras makes the activity finish at once, with no further
            // load.
            val noRoute = Robolectric.buildActivity(TransitionActivity::class.java, Intent(app, TransitionActivity::class.java)).create().get()
            assertTrue(noRoute.isFinishing)
            assertEquals(2, loads)
        } finally {
            RouterDebug.setDebugPrinter(null)
            ActivityRouter.getInstance().setDynamicRouter(null)
        }
    }

    @Test
    fun ruleWithRepeatedKeyIsDroppedAndUnknownUrlIsNotFound() {
        assertFalse(ActivityRouter.getInstance().routeTable.containsKey("iqiyi://router/bad/:i{id}/:i{id}"))

        // notanumber cannot fill the int parameter, so the video rule does not match and notFound
        // gets the full URL, with no beforeOpen.
        ActivityRouter.getInstance().start(app, "iqiyi://router/video/notanumber", callback)

        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(listOf("notFound iqiyi://router/video/notanumber"), events)
    }

    @Test
    fun interceptorStopsTheStart() {
        // The interceptor returns true for any URL containing blocked, which stops the start
        // before any callback, so events stays empty.
        ActivityRouter.getInstance().addRouteInterceptor(IRouteInterceptor { _, intent -> intent.url.contains("blocked") })

        ActivityRouter.getInstance().start(app, "iqiyi://router/video/1?blocked=1", callback)

        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(events.isEmpty())
    }
}

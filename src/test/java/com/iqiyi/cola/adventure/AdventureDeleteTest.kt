package com.iqiyi.cola.adventure

import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.iqiyi.cola.R
import com.iqiyi.cola.host.SignedInApp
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
import org.robolectric.shadows.ShadowToast
import standin.AppApiServer
import standin.AdventureRoutes
import standin.GameRoutes
import standin.StandInServers

/**
 * My adventures: MyAdventureActivity shows the rows of /v1/adventure/manage/list; a row's delete, once confirmed,
 * deletes its adventure on the stand-in and the row leaves the list.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SignedInApp::class)
class AdventureDeleteTest {

    @get:Rule
    val servers = StandInServers()

    /**
     * Adventures added with a null first argument are read back by of(null).
     */
    private val routes = AdventureRoutes(GameRoutes())

    /**
     * Robolectric lays nothing out by itself, so the list is measured and laid out before its
     * children are read. Only attached children are seen, and children without an R.id.icon
     * TextView are dropped.
     */
    private fun texts(list: RecyclerView): List<String> {
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.icon)?.text?.toString() }
    }

    /**
     * Polls every 20 ms for up to 15 s and idles the main looper so posted results are handled.
     * The final check throws, so a timeout fails the test with the given name.
     */
    private fun waitFor(what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!check() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        if (!check()) throw AssertionError("never saw $what")
    }

    /** Opens my adventures with one adventure of each content on the stand-in. */
    private fun open(vararg contents: String): Pair<MyAdventureActivity, RecyclerView> {
        // The routes and the base URL are set before any adventure is seeded or the activity is
        // started.
        routes.install(servers.https)
        ApiConfig.baseUrl = "https://api.gameservice.example"
        // Each content becomes one adventure, in argument order, which is the row order the tests
        // expect.
        contents.forEach { routes.add(null, 0, it, "赢一局") }
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(MyAdventureActivity::class.java,
                Intent(app, MyAdventureActivity::class.java)).setup().get()
        return activity to activity.findViewById(R.id.my_adventure_list)
    }

    /** Taps the row's delete and confirms it in the dialog. */
    private fun delete(activity: MyAdventureActivity, list: RecyclerView, row: Int) {
        // row is a child index of the RecyclerView, meaning a visible position.
        list.getChildAt(row).findViewById<View>(R.id.del).performClick()
        // Idling lets the confirmation dialog fragment be added before it is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle()
        // Every test expects the adventure gone after this click, so R.id.back is what confirms.
        activity.supportFragmentManager.findFragmentByTag("AdventureDelDialogfragment")!!
                .view!!.findViewById<View>(R.id.back).performClick()
    }

    @Test
    fun listedAdventureIsDeletedFromItsRow() {
        val (activity, list) = open("唱一首歌", "学猫叫")
        waitFor("the loaded rows") { texts(list) == listOf("唱一首歌", "学猫叫") }

        delete(activity, list, 1)
        waitFor("the row gone") { texts(list) == listOf("唱一首歌") }
        assertEquals(listOf("唱一首歌"), routes.of(null).map { it["content"] })
    }

    @Test
    fun aRowBelowADeletedOneDeletesItsOwnAdventure() {
        val (activity, list) = open("唱一首歌", "学猫叫", "讲个笑话")
        waitFor("the loaded rows") { texts(list) == listOf("唱一首歌", "学猫叫", "讲个笑话") }

        // After row 0 goes, 讲个笑话 moves up to row 1, so the second delete must remove it. This
        // proves a row acts on its own adventure after the list has shifted.
        for ((row, left) in listOf(0 to listOf("学猫叫", "讲个笑话"), 1 to listOf("学猫叫"))) {
            delete(activity, list, row)
            waitFor("the rows $left") { texts(list) == left }
        }
        assertEquals(listOf("学猫叫"), routes.of(null).map { it["content"] })
    }

    @Test
    fun deletingTheLastAdventureShowsTheEmptyView() {
        val (activity, list) = open("唱一首歌")
        waitFor("the loaded row") { texts(list) == listOf("唱一首歌") }

        delete(activity, list, 0)
        waitFor("the empty view") { activity.findViewById<View>(R.id.adventure_empty).visibility == View.VISIBLE }
    }

    @Test
    fun scrollingToTheEndAddsTheNextPageToTheList() {
        // Names run from 冒险1 to 冒险12, so the first row's text identifies the first page.
        val (_, list) = open(*Array(12) { "冒险${it + 1}" })
        waitFor("the first page") { texts(list).firstOrNull() == "冒险1" }

        // A screen shorter than the first page, so the list can scroll to its end.
        list.layout(0, 0, 1080, 400)
        // 100_000 px is far past any content, so one call reaches the list's end.
        list.scrollBy(0, 100_000)
        // The second page's 2 rows and the spacer follow the first page's 10.
        waitFor("both pages") { list.adapter?.itemCount == 13 }
    }

    @Test
    fun aNextPageThatFailedLoadsOnTheNextScrollToTheEnd() {
        val (_, list) = open(*Array(12) { "冒险${it + 1}" })
        waitFor("the first page") { texts(list).firstOrNull() == "冒险1" }
        list.layout(0, 0, 1080, 400)

        // The second page fails once (the server is busy), then the user scrolls up a little and to the end again.
        val pages = servers.https.handler("/v1/adventure/manage/list")
        // The handler saved above is replaced by one that always answers with an error, so the
        // next-page request fails.
        servers.https.route("/v1/adventure/manage/list") { AppApiServer.error("E00001", "服务器繁忙") }
        list.scrollBy(0, 100_000)
        // One toast means the failure was reported once.
        waitFor("the failure shown") { ShadowToast.shownToastCount() == 1 }
        // Restoring the saved handler lets the retry succeed.
        servers.https.route("/v1/adventure/manage/list", pages)
        // Scrolling up a little and then to the end again gives a fresh scroll to the end. This
        // must retry the page that failed.
        list.scrollBy(0, -100)
        list.scrollBy(0, 100_000)
        waitFor("both pages") { list.adapter?.itemCount == 13 }
    }
}

/*
 * Opens SuperCompetitionMessageAcitivity against system messages registered on CompetitionRoutes
 * and served from the rule's https server. Each case installs the routes, sets baseUrl and starts
 * the activity with the extras it reads: chatroomid, the type JSON and title, plus unreadnews and
 * msgid where given. Then it waits for the list's adapter to fill. The list is measured and laid
 * out by hand at 1080 by 5000 so its child rows exist to read and to click.
 */
package com.iqiyi.cola.supercompetition

import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.iqiyi.cola.R
import com.iqiyi.cola.user.UserProfileActivity
import com.iqiyi.net.ApiConfig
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
import standin.CompetitionRoutes
import standin.StandInServers

/**
 * The assistant's message history (SuperCompetitionMessageAcitivity, as MainActivity opens it from the assistant's
 * chat): the room's system messages from /v1/chat/getSystemHistory, newest first, a page of 20 at a time.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SuperCompetitionMessageTest {

    @get:Rule
    val servers = StandInServers()

    /**
     * Installed onto servers.https inside each test, before the activity starts.
     */
    private val routes = CompetitionRoutes()

    /**
     * Polls for up to 15 seconds for a first row, then idles once more so the rows bind. On
     * timeout it returns quietly and the caller's asserts fail.
     */
    private fun waitForRows(list: RecyclerView) {
        val end = System.currentTimeMillis() + 15_000
        while ((list.adapter?.itemCount ?: 0) == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun historyShowsTheRoomsMessagesNewestFirstOnePageAtATime() {
        routes.install(servers.https)
        ApiConfig.baseUrl = "https://api.gameservice.example"
        // 25 messages for room 9 and one for room 10; the room 10 message must not appear.
        for (i in 1..25) routes.systemMessage(9, "周赛结果 $i", "你获得了第${i}名")
        routes.systemMessage(10, "别的房间", "不该出现")

        val intent = Intent(RuntimeEnvironment.getApplication(), SuperCompetitionMessageAcitivity::class.java)
            .putExtra("unreadnews", 2).putExtra("chatroomid", 9L).putExtra("msgid", 0L)
            .putExtra("type", """{"businessType":1}""").putExtra("title", "奇趣小助手")
        val activity = Robolectric.buildActivity(SuperCompetitionMessageAcitivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.list_super_competion_message)
        waitForRows(list)

        assertEquals("奇趣小助手", activity.findViewById<TextView>(R.id.title_text).text.toString())
        // The first page holds 20 of the 25 room 9 messages.
        assertEquals(20, list.adapter!!.itemCount)
        list.measure(0, 0); list.layout(0, 0, 1080, 5000)
        val first = list.getChildAt(0)
        // Newest first, so message 25 is the top row.
        assertEquals("周赛结果 25", first.findViewById<TextView>(R.id.txt_tittle).text.toString())
        assertEquals("你获得了第25名", first.findViewById<TextView>(R.id.txt_msg).text.toString())
    }

    @Test
    fun scrollingAtTheBottomTwiceLoadsTheNextPageOnce() {
        routes.install(servers.https)
        ApiConfig.baseUrl = "https://api.gameservice.example"
        for (i in 1..25) routes.systemMessage(9, "周赛结果 $i", "你获得了第${i}名")

        val intent = Intent(RuntimeEnvironment.getApplication(), SuperCompetitionMessageAcitivity::class.java)
            .putExtra("unreadnews", 0).putExtra("chatroomid", 9L).putExtra("msgid", 0L)
            .putExtra("type", """{"businessType":1}""").putExtra("title", "奇趣小助手")
        val activity = Robolectric.buildActivity(SuperCompetitionMessageAcitivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.list_super_competion_message)
        waitForRows(list)
        list.measure(0, 0); list.layout(0, 0, 1080, 5000)

        // The first page is all on screen, so two scroll callbacks in a row both find the list at its bottom.
        @Suppress("UNCHECKED_CAST")
        val listeners = RecyclerView::class.java.getDeclaredField("mScrollListeners")
            .apply { isAccessible = true }.get(list) as List<RecyclerView.OnScrollListener>
        // Calls the list's registered scroll listeners directly, twice in a row, reaching
        // RecyclerView's private mScrollListeners by reflection.
        repeat(2) { listeners.forEach { it.onScrolled(list, 0, 10) } }
        val end = System.currentTimeMillis() + 15_000
        while (list.adapter!!.itemCount < 25 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // After 25 rows arrive, the test waits one more second: a second load would add the last 5
        // again and make 30.
        Thread.sleep(1_000)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(25, list.adapter!!.itemCount)
    }

    @Test
    fun aProfileMessageOpensTheProfileOnlyWhenTapped() {
        routes.install(servers.https)
        ApiConfig.baseUrl = "https://api.gameservice.example"
        routes.systemMessage(9, "新的关注", "有人关注了你")

        val intent = Intent(RuntimeEnvironment.getApplication(), SuperCompetitionMessageAcitivity::class.java)
            .putExtra("chatroomid", 9L).putExtra("type", """{"businessType":29}""").putExtra("title", "奇趣小助手")
        val activity = Robolectric.buildActivity(SuperCompetitionMessageAcitivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.list_super_competion_message)
        waitForRows(list)
        list.measure(0, 0); list.layout(0, 0, 1080, 5000)

        // Showing the row opens nothing; a tap on it opens the sender's profile.
        assertNull(shadowOf(activity).nextStartedActivity)
        // The click goes to the row's background view.
        list.getChildAt(0).findViewById<android.view.View>(R.id.bg_competion_message).performClick()
        assertEquals(UserProfileActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}

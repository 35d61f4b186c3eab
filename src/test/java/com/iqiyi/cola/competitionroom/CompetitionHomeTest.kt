package com.iqiyi.cola.competitionroom

import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.iqiyi.cola.R
import com.iqiyi.cola.competitionroom.model.CptReadyAction
import com.iqiyi.cola.game.GameController
import com.iqiyi.cola.models.GameSyncMsg
import com.iqiyi.cola.supercompetition.jumpFromType
import com.iqiyi.net.ApiConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import com.iqiyi.cola.host.SignedInApp
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.models.User
import org.robolectric.RuntimeEnvironment
import standin.CompetitionRoutes
import standin.StandInServers

/**
 * The competition home (jump type 5) as the app runs it: the gold-hunting tab shows the player and the rules from
 * /v1/comp/room/pageInfo; "start" sends CptReadyReq to the game socket, and a ready answer from the socket opens
 * the waiting room with the room the server chose; with less gold than the entry fee, "start" shows the gold-lack
 * dialog with its own title and tip.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SignedInApp::class)
class CompetitionHomeTest {

    @get:Rule
    val servers = StandInServers()

    private val routes = CompetitionRoutes(servers.lottery)

    /**
     * Polls for up to 15 s, idling the main looper every 20 ms. It does not fail on timeout, so
     * callers assert the condition again themselves.
     */
    private fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!check() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Collects TextView texts depth-first in child order, so one rule row gives its number and
     * then its text.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is android.view.ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun tooLittleGoldShowsTheGoldLackDialogWithItsOwnTitleAndTip() {
        routes.install(servers.https)
        ApiConfig.baseUrl = "https://api.gameservice.example"
        // One gold below the entry fee, the smallest shortfall, which should already trigger the
        // gold-lack dialog.
        routes.player("guest").apply { colaId = "100"; nickName = "hunter"; wallet.goldNum = routes.entryGold - 1L }
        val from = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        from.jumpFromType(5)
        // `jumpFromType(5)` only starts an activity, so the home is built from the intent the
        // shadow recorded.
        val home = Robolectric.buildActivity(CompetitionHomeActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
        // Waiting for the name makes sure the page info has arrived before start is pressed.
        waitFor { home.findViewById<TextView>(R.id.tv_user_name).text.toString() == "hunter" }

        home.findViewById<View>(R.id.bt_game).performClick()
        // Runs the work the click posted, so the dialog exists when it is fetched.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()!!
        assertEquals("您没有足够的金币", dialog.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("在赢VIP中做任务可以获得金币", dialog.findViewById<TextView>(R.id.tip).text.toString())
    }

    @Test
    fun goldHuntingTabShowsPageInfoAndAReadyAnswerOpensTheWaitingRoom() {
        routes.install(servers.https)
        ApiConfig.baseUrl = "https://api.gameservice.example"
        routes.player("guest").apply { colaId = "100"; nickName = "hunter"; wallet.goldNum = 50; forceValue = 7 }
        // Signed in: the user the login source holds (as the game process caches it).
        (RuntimeEnvironment.getApplication() as QYGameApp).loginSource.cacheUser(User(colaId = "100", passportId = "p100", nickName = "hunter"))

        val from = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        from.jumpFromType(5)
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(CompetitionHomeActivity::class.java.name, intent.component!!.className)

        val home = Robolectric.buildActivity(CompetitionHomeActivity::class.java, intent).setup().get()
        val name = home.findViewById<TextView>(R.id.tv_user_name)
        waitFor { name.text.toString() == "hunter" }
        assertEquals("hunter", name.text.toString())
        assertEquals("50", home.findViewById<TextView>(R.id.tv_user_golden).text.toString())
        val rules = home.findViewById<RecyclerView>(R.id.recyclerView)
        // Page info supplies two rules, and the list is laid out asynchronously.
        waitFor { rules.childCount == 2 }
        val shown = (0 until rules.childCount).flatMap { texts(rules.getChildAt(it)) }
        assertEquals(listOf("1", "每局入场消耗金币", "2", "胜者赢取奖池"), shown)

        home.findViewById<View>(R.id.bt_game).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Offline, the request waits in the controller's queue for the socket.
        val queue = GameController::class.java.getDeclaredField("pendingQueue").apply { isAccessible = true }.get(GameController) as java.util.Collection<*>
        assertTrue(queue.any { it.toString().contains("CptReadyReq") })

        // The socket's ready answer, as the socket client hands it to the controller's router.
        @Suppress("UNCHECKED_CAST")
        val router = GameController::class.java.getDeclaredField("onNettyMessageReceive").apply { isAccessible = true }.get(GameController) as (GameSyncMsg) -> Unit
        router(GameSyncMsg(content = """{"code":"A00000","msg":"","data":{"cptRoomId":31,"gameIds":[5,6]}}""", cmd = "CptReadyRsp"))
        var next: android.content.Intent? = null
        // Either activity may have started the room, so both are checked; `?: next` keeps an
        // intent already found on a later poll.
        waitFor { next = shadowOf(home).nextStartedActivity ?: shadowOf(from).nextStartedActivity ?: next; next != null }
        assertEquals(CompetitionRoomWaitActivity::class.java.name, next!!.component!!.className)
        // The extra key is spelled `cloaId` as the waiting room reads it.
        assertEquals("100", next!!.getStringExtra("cloaId"))
        assertEquals("p100", next!!.getStringExtra("passportID"))
        val room = next!!.getParcelableExtra<CptReadyAction>("current_cpt_info")!!
        assertEquals(31, room.cptRoomId)
        assertEquals(listOf(5, 6), room.gameIds)
    }
}

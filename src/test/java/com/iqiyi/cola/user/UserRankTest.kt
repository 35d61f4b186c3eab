package com.iqiyi.cola.user

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.game.asset.GameAssetManager
import com.iqiyi.cola.host.SignedInApp
import com.iqiyi.cola.host.waitFor
import com.iqiyi.cola.models.User
import com.iqiyi.net.ApiConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.FriendRoutes
import standin.GameRoutes
import standin.StandInServers

/**
 * The game rank screen (UserRankActivity, as the profile opens it with GAME_ID) over the games of the home's index:
 * it shows the ranking /v1/rank/getSingleGameUserRank returns for that game, and the user's own place below it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SignedInApp::class)
class UserRankTest {

    @get:Rule
    val servers = StandInServers()

    private fun texts(v: View, out: MutableList<String> = ArrayList()): List<String> {
        if (v.visibility != View.VISIBLE) return out
        if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
        return out
    }

    /** Two published games; me (100, signed in), Ann (200) and Bob (300). Gives the games' ids as the index lists them. */
    private fun twoGamesSignedIn(routes: FriendRoutes): List<Int> {
        val games = GameRoutes().install(servers.https)
        games.publishGame(11, "五子棋", "1", 1, 0, mapOf("main.js" to "a"))
        games.publishGame(12, "飞行棋", "1", 1, 0, mapOf("main.js" to "b"))
        routes.person("guest").apply { colaId = "100"; nickName = "me" }
        routes.person("ann").apply { colaId = "200"; nickName = "Ann" }
        routes.person("bob").apply { colaId = "300"; nickName = "Bob" }

        val app = RuntimeEnvironment.getApplication() as QYGameApp
        ApiConfig.baseUrl = "https://api.gameservice.example"
        app.loginSource.cacheUser(User(colaId = "100", nickName = "me"))
        // The home loads the game index first; the rank screen lists those games.
        GameAssetManager.getInstance(app).loadNewGameIndex().blockingGet()
        return GameAssetManager.getInstance(app).gameDetails.map { it.gameId }
    }

    @Test
    fun showsTheRankingOfTheGameAskedFor() {
        val routes = FriendRoutes().install(servers.https)
        routes.person("cid").apply { colaId = "400"; nickName = "Cid" }
        routes.person("dee").apply { colaId = "500"; nickName = "Dee" }
        // The screen opens on the game asked for. It is the first of the list here: Robolectric does not run the
        // list's smooth scroll, after which the snapped game would be the one selected.
        val (asked, other) = twoGamesSignedIn(routes)
        val app = RuntimeEnvironment.getApplication()
        routes.gameRanks[asked] = linkedMapOf("200" to "王者", "400" to "钻石", "500" to "钻石", "100" to "黄金")
        routes.gameRanks[other] = linkedMapOf("300" to "青铜")

        val intent = Intent(app, UserRankActivity::class.java).putExtra("GAME_ID", asked)
        val activity = Robolectric.buildActivity(UserRankActivity::class.java, intent).setup().get()
        val rankList = activity.findViewById<RecyclerView>(R.id.rankList)
        waitFor("the ranking of the game") { rankList.adapter?.itemCount == 4 }
        rankList.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        rankList.layout(0, 0, 720, 1280)

        assertTrue(texts(rankList).containsAll(listOf("Ann", "王者", "me", "黄金")))
        assertFalse("another game's player", texts(rankList).contains("Bob"))
        // The top three show medals, the others their place.
        val self = activity.findViewById<View>(R.id.selfRank)
        waitFor("my own place") { self.findViewById<TextView>(R.id.rankTV).text.toString() == "4" }
        assertEquals("me", self.findViewById<TextView>(R.id.nickTV).text.toString())
    }

    @Test
    fun comingBackKeepsTheGameTheUserChose() {
        val routes = FriendRoutes().install(servers.https)
        val (asked, other) = twoGamesSignedIn(routes)
        val app = RuntimeEnvironment.getApplication()
        routes.gameRanks[asked] = linkedMapOf("200" to "王者")
        routes.gameRanks[other] = linkedMapOf("300" to "青铜")

        // The screen is used by touch, as on a phone (no view keeps a focus that scrolls the list back).
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
        val controller = Robolectric.buildActivity(UserRankActivity::class.java,
            Intent(app, UserRankActivity::class.java).putExtra("GAME_ID", asked)).setup()
        val rankList = controller.get().findViewById<RecyclerView>(R.id.rankList)
        fun shown(): List<String> {
            rankList.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
            rankList.layout(0, 0, 720, 1280)
            return texts(rankList)
        }
        waitFor("the ranking of the game asked for") { shown().contains("Ann") }
        // The user picks the other game, leaves the screen for a moment and comes back to it.
        val gameList = controller.get().findViewById<RecyclerView>(R.id.gameList)
        waitFor("the other game in the list") { gameList.findViewHolderForAdapterPosition(1) != null }
        gameList.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.gameIcon).performClick()
        waitFor("the other game's ranking") { shown().contains("Bob") }
        val before = rankList.adapter
        controller.pause().stop().restart().start().resume()
        waitFor("the ranking fetched again") { rankList.adapter !== before }

        assertTrue(shown().contains("Bob"))
        assertFalse("the game first asked for", shown().contains("Ann"))
    }
}

/*
 * Sets up the game routes and lottery routes, publishes three games and loads the index. It marks
 * gold payouts for games 31 and 32, puts 32 on the win-more list, and sets stamina to 1 in
 * MainTabTitleView.physicalItem. It then launches the activity through its launch helper and
 * builds the started intent in Robolectric. After checking the single row's places, it clicks the
 * two listed games: Tanks starts an ACTION_VIEW intent, and Race starts nothing but adds the
 * stamina dialog.
 */
package com.iqiyi.cola.goldlottery

import android.content.Intent
import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.iqiyi.cola.R
import com.iqiyi.cola.game.asset.GameAssetManager
import com.iqiyi.cola.gamehall.model.PhysicalItem
import com.iqiyi.cola.host.SignedInApp
import com.iqiyi.cola.main.MainTabTitleView
import com.iqiyi.net.ApiConfig
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.GameRoutes
import standin.LotteryRoutes
import standin.StandInServers

/**
 * Play to win gold (PlayGameWinGoldActivity.launch, jump type 1025): the games of the catalogue that pay gold for a
 * win, from /v1/activity/goldLottery/getGamePlusList, three a row; tapping one opens the game by its deep link when
 * the player's stamina covers it, otherwise the stamina dialog.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SignedInApp::class)
class PlayGameWinGoldTest {

    @get:Rule
    val servers = StandInServers()

    private val games = GameRoutes()
    private val lottery = LotteryRoutes()

    @After
    fun tearDown() {
        // physicalItem is static and outlives the test, so it is cleared here for the next one.
        MainTabTitleView.physicalItem = null
    }

    /**
     * Stops after 15 s without failing; the assertions that follow catch a wait that never ended.
     */
    private fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!check() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun listedGameOpensByDeepLinkWhenStaminaCoversIt() {
        val app = RuntimeEnvironment.getApplication()
        games.install(servers.https)
        lottery.install(servers.https)
        ApiConfig.baseUrl = "https://api.gameservice.example"
        games.publishGame(31, "Tanks", "3", 0, 0, mapOf("main.lua" to "tanks"))
        games.publishGame(32, "Race", "1", 2, 3, mapOf("main.lua" to "race"))
        games.publishGame(33, "Chess", "1", 0, 0, mapOf("main.lua" to "chess"))
        // The game catalogue, as the main screen loads it at start.
        GameAssetManager.getInstance(app).loadNewGameIndex().subscribeOn(Schedulers.io()).blockingGet()
        // Game 33 gets no entry, so it has no payout and is not listed.
        lottery.gamePlus[31] = 20
        lottery.gamePlus[32] = 50
        // Only Race is on the win-more list, so only its play_game_win view is shown below.
        lottery.winMore.add(32)
        MainTabTitleView.physicalItem = PhysicalItem(staminaPoints = 1)

        val from = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        PlayGameWinGoldActivity.launch(from)
        // launch only records the intent on from; building the activity from nextStartedActivity
        // is what actually runs it.
        val activity = Robolectric.buildActivity(PlayGameWinGoldActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { list.childCount > 0 }
        // Two listed games fit in one row of three.
        assertEquals(1, list.adapter!!.itemCount)
        val row = list.getChildAt(0)
        // Three places a row, in catalogue order; Chess pays nothing, so one place stays empty.
        val places = listOf(R.id.play_game_one, R.id.play_game_two, R.id.play_game_three).map { row.findViewById<View>(it) }
        // A place counts as shown only when its inner play_game_item is visible; the empty third
        // place does not count.
        val shown = places.filter { it.findViewById<View>(R.id.play_game_item).visibility == View.VISIBLE }
        // single throws if no shown place has the name or more than one does.
        fun place(name: String) = shown.single { it.findViewById<TextView>(R.id.game_name).text.toString() == name }
        assertEquals(2, shown.size)
        val tanks = place("Tanks")
        val race = place("Race")
        assertEquals("+20", tanks.findViewById<TextView>(R.id.add_gold).text.toString())
        assertEquals("+50", race.findViewById<TextView>(R.id.add_gold).text.toString())
        assertEquals(View.GONE, tanks.findViewById<View>(R.id.play_game_win).visibility)
        assertEquals(View.VISIBLE, race.findViewById<View>(R.id.play_game_win).visibility)

        tanks.findViewById<View>(R.id.play_game_item).performClick()
        // Runs whatever the click posted to the main looper before the test looks for a started
        // activity.
        shadowOf(Looper.getMainLooper()).idle()
        val game = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, game.action)
        assertEquals("cola://com.iqiyi.cola/game?gameId=31&source=6", game.dataString)

        // Race needs 3 stamina, the player has 1.
        race.findViewById<View>(R.id.play_game_item).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // null means the click started no activity.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("PhysicalInsufficientIDialogfragment"))
    }
}

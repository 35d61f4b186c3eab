package com.iqiyi.cola.game

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.support.v4.app.FragmentActivity
import com.iqiyi.cola.game.asset.GameAssetManager
import com.iqiyi.cola.game.asset.GameDetail
import com.iqiyi.cola.gamehall.GameHallActivity
import com.iqiyi.cola.main.MainTabTitleView
import com.iqiyi.cola.main.PhysicalInsufficientDialog
import com.iqiyi.cola.match.OneVersusActivity
import com.iqiyi.cola.gamehall.model.PhysicalItem
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import com.iqiyi.cola.host.ShadowServiceBinding
import org.robolectric.Shadows.shadowOf
import standin.GameRoutes
import standin.StandInServers

/**
 * Starting a game by deep link: cola://com.iqiyi.cola/game?gameId=… reaches PreGameActivity (the manifest's
 * filter), which reads the game from the Room game database the game index filled, checks the stamina and
 * routes gameType 0/2/4 to OneVersusActivity and 1 to GameHallActivity; too little stamina shows the stamina
 * dialog instead. It runs under the manifest's QYGameApp (the screens read its login source), started as
 * StartChainTest starts it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowServiceBinding::class])
class PreGameDeepLinkTest {

    @get:Rule
    val servers = StandInServers()
    private val games = GameRoutes()

    @Before
    fun setUp() {
        games.install(servers.https)
        games.publishGame(51, "Duel", "1", 0, 2, mapOf("main.js" to "duel"))
        games.publishGame(52, "Team", "1", 1, 2, mapOf("main.js" to "team"))
        games.publishGame(53, "Mode", "1", 2, 2, mapOf("main.js" to "mode"))
        games.publishGame(54, "Four", "1", 4, 2, mapOf("main.js" to "four"))
        games.publishGame(55, "Costly", "1", 0, 30, mapOf("main.js" to "costly"))
        // The game index, as the home screen loads it, fills the Room game database.
        GameAssetManager.getInstance(RuntimeEnvironment.getApplication()).loadNewGameIndex()
            .subscribeOn(Schedulers.io()).blockingGet()
        MainTabTitleView.physicalItem = PhysicalItem(staminaPoints = 10)
    }

    /** Opens the deep link as the system does (resolved through the manifest) and waits for PreGameActivity to act. */
    private fun open(gameId: Int): Activity {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("cola://com.iqiyi.cola/game?gameId=$gameId"))
        val resolved = RuntimeEnvironment.getApplication().packageManager.resolveActivity(link, 0)!!
        assertEquals(PreGameActivity::class.java.name, resolved.activityInfo.name)
        val activity = Robolectric.buildActivity(PreGameActivity::class.java, link).setup().get()
        val end = System.currentTimeMillis() + 15_000
        while (!activity.isFinishing && (activity as FragmentActivity).supportFragmentManager.fragments.isEmpty()
            && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return activity
    }

    private fun started(activity: Activity): Intent = shadowOf(activity).nextStartedActivity

    @Test
    fun routesByGameType() {
        for ((gameId, screen) in listOf(51 to OneVersusActivity::class.java, 52 to GameHallActivity::class.java,
                53 to OneVersusActivity::class.java, 54 to OneVersusActivity::class.java)) {
            val activity = open(gameId)
            val next = started(activity)
            assertEquals(screen.name, next.component!!.className)
            assertEquals(gameId, next.getParcelableExtra<GameDetail>("gameDetail")!!.gameId)
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun tooLittleStaminaShowsTheStaminaDialog() {
        val activity = open(55) as FragmentActivity
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(activity.supportFragmentManager.fragments.single() is PhysicalInsufficientDialog)
    }
}

package com.iqiyi.cola.gamehall

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import com.iqiyi.cola.R
import com.iqiyi.cola.game.asset.GameAssetManager
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.main.MainActivity
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import standin.GameRoutes
import standin.StandInServers
import java.time.Duration

/**
 * The mode picker: GameModeActivity shows the game from the game database, opens the hall's music, opens a team room
 * on the server and enters it in GameHallActivity with the extras that screen reads.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GameModeActivityTest {

    @get:Rule
    val servers = StandInServers()
    private val games = GameRoutes()
    private lateinit var app: Application

    @Before
    fun setUp() {
        games.install(servers.https)
        games.publishGame(31, "Tanks", "3", 1, 2, mapOf("main.lua" to "print('tanks')"))
        app = RuntimeEnvironment.getApplication()
        Logger.init(app)
        // The game index fills the game database, as at start.
        GameAssetManager.getInstance(app).loadNewGameIndex().subscribeOn(Schedulers.io()).blockingGet()
    }

    private fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(condition())
    }

    private fun open(vararg extras: Pair<String, Long>): GameModeActivity {
        val intent = Intent(app, GameModeActivity::class.java)
        extras.forEach { intent.putExtra(it.first, it.second) }
        return Robolectric.buildActivity(GameModeActivity::class.java, intent).setup().get()
    }

    @Test
    fun createRoomOpensTheTeamHallInTheNewRoom() {
        // The device's decoder, which Robolectric lacks: each sound handed to a player lasts a minute.
        val sounds = mutableListOf<Any>()
        ShadowMediaPlayer.setMediaInfoProvider { sounds += it; ShadowMediaPlayer.MediaInfo(60_000, 0) }
        val activity = open("com.iqiyi.cola.gamehall.GameId" to 31L)
        val title = activity.findViewById<TextView>(R.id.gameTitleTv)
        await { title.text.toString() == "Tanks" }
        // The hall's music (assets/audio/game_hall_background.mp3) opens and goes to its player. (Robolectric on Java 17
        // can't close the asset's descriptor after, so the player is reset and plays nothing here.)
        await { sounds.isNotEmpty() }
        // The hall's click sound (assets/audio) is not packaged in this build: no player, no sound.
        GameHallBgmPlayer.release()

        activity.findViewById<RadioGroup>(R.id.gameModeRG).check(R.id.gameModeLeftRB)
        activity.findViewById<View>(R.id.touchAreaV).performClick()
        await { shadowOf(activity).peekNextStartedActivity() != null }
        val started = shadowOf(activity).nextStartedActivity

        val room = servers.gameModeRoutes.rooms.values.single()
        assertEquals(31L, room.gameId)
        assertEquals(1, room.mode)
        assertEquals(GameHallActivity::class.java.name, started.component!!.className)
        assertEquals(31, started.getIntExtra("gameId", -1))
        assertEquals(room.teamRoomId, started.getLongExtra("teamRoomId", -1))
        assertEquals(1, started.getIntExtra("teamAction", -1))
    }

    @Test
    fun joiningARoomThatIsGoneToastsAndReturnsToMain() {
        val activity = open("com.iqiyi.cola.gamehall.GameId" to 31L, "com.iqiyi.cola.gamehall.RoomId" to 999L)
        await { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("房间已解散", ShadowToast.getTextOfLatestToast())
        assertTrue(servers.gameModeRoutes.rooms.isEmpty())

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(activity.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}

/*
 * Drives AdvertisementVideoActivity under Robolectric against local HTTPS mission routes that hold
 * each player's stamina and missions. Each case seeds the stamina and mission 7, then starts the
 * activity with extras for the stamina cap, the counts and the mission id. It taps the dialog
 * button and pumps the main looper until the activity's state reaches the awaited value or 15
 * seconds pass. The first case checks the claimed reward and counts, and the second checks that a
 * full stamina returns the dialog to INIT.
 */
package com.iqiyi.cola.main

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.iqiyi.cola.R
import com.iqiyi.cola.pingback.PingbackManager2
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.MissionRoutes
import standin.StandInServers

/**
 * The stamina video: AdvertisementVideoActivity asks the app API for the player's stamina, plays the rewarded
 * video through the ad stand-in once it is ready, and claims the mission's reward (/v1/mission/gainMissionReward),
 * showing the stamina gained and the watches left.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdvertisementVideoTest {

    @get:Rule
    val servers = StandInServers()

    @Test
    fun aWatchedVideoClaimsTheMissionsStamina() {
        val missions = MissionRoutes().install(servers.https)
        // 40 is below the maxSp extra of 100, so the tap goes on to the video and the claim.
        missions.stamina["guest"] = 40
        val mission = missions.mission(7, 3, 5)
        val app = RuntimeEnvironment.getApplication()
        PingbackManager2.initialize(app)
        val intent = Intent(app, AdvertisementVideoActivity::class.java)
                .putExtra("maxSp", 100).putExtra("completeCount", 0).putExtra("maxCount", 3).putExtra("missionId", "7")
        val screen = Robolectric.buildActivity(AdvertisementVideoActivity::class.java, intent).setup().get()
        val button = screen.findViewById<TextView>(R.id.dialog_button)
        // The label is built from the completeCount (0) and maxCount (3) extras.
        assertEquals("观看视频（0/3）", button.text.toString())

        button.performClick()
        val end = System.currentTimeMillis() + 15_000
        // The replies arrive off the main thread, so each round runs the looper's posted tasks and
        // sleeps to let them land; the deadline bounds a hang, and the assert after the loop
        // reports it.
        while (screen.state != AdvertisementVideoActivity.ViewState.RESULT && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }

        assertEquals(AdvertisementVideoActivity.ViewState.RESULT, screen.state)
        // The server side moved mission 7's count from 0 to 1 when the reward was claimed.
        assertEquals(1, mission.completeCount)
        assertEquals("恭喜你获得5点体力", screen.findViewById<TextView>(R.id.dialog_tip).text.toString())
        assertEquals("观看视频（1/3）", button.text.toString())
    }

    @Test
    fun aTapWithFullStaminaShowsTheButtonAgain() {
        val missions = MissionRoutes().install(servers.https)
        missions.stamina["guest"] = MissionRoutes.MAX_SP
        missions.mission(7, 3, 5)
        val app = RuntimeEnvironment.getApplication()
        PingbackManager2.initialize(app)
        val intent = Intent(app, AdvertisementVideoActivity::class.java)
                .putExtra("maxSp", 100).putExtra("completeCount", 0).putExtra("maxCount", 3).putExtra("missionId", "7")
        val screen = Robolectric.buildActivity(AdvertisementVideoActivity::class.java, intent).setup().get()
        val button = screen.findViewById<TextView>(R.id.dialog_button)

        // No video is played for a full stamina: the request ends and the button is back, without its spinner.
        button.performClick()
        // The looper has not been idled yet, so no reply has been handled and the screen still
        // shows the tapped state.
        assertEquals(AdvertisementVideoActivity.ViewState.START, screen.state)
        val end = System.currentTimeMillis() + 15_000
        while (screen.state != AdvertisementVideoActivity.ViewState.INIT && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }

        assertEquals(AdvertisementVideoActivity.ViewState.INIT, screen.state)
        assertEquals("观看视频（0/3）", button.text.toString())
        // The spinner is hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, screen.findViewById<View>(R.id.button_progress).visibility)
    }
}

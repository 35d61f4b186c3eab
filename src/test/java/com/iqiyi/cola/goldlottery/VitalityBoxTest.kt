package com.iqiyi.cola.goldlottery

import android.app.Application
import android.os.Looper
import android.support.v7.app.AppCompatActivity
import com.iqiyi.cola.R
import com.iqiyi.cola.goldlottery.model.BoxItem
import com.iqiyi.cola.goldlottery.view.WeekBoxView
import com.iqiyi.cola.log.Logger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.LotteryRoutes
import standin.StandInServers

/**
 * A weekly vitality box of the lottery page: tapping a box that can be opened (state 10) claims it on the
 * stand-in and shows what it paid.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VitalityBoxTest {

    @get:Rule
    val servers = StandInServers()

    private val routes = LotteryRoutes()

    @Test
    fun tappingAnOpenableBoxClaimsItOnce() {
        routes.install(servers.https)
        // The app starts its logger at launch; the box logs the client it builds.
        Logger.init(RuntimeEnvironment.getApplication())
        // The reward sound's mp3 assets are not in the repository: the first load fails here, and as
        // SoundManager documents, later plays then skip loading and play silence.
        runCatching { SoundManager.init(RuntimeEnvironment.getApplication()) }
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        val activity = controller.setup().get()
        val box = WeekBoxView(activity, Robolectric.buildAttributeSet().build())
        activity.setContentView(box)
        val item = BoxItem(7, "每周宝箱", 200, 10, "", arrayListOf())
        box.bind(item, false)

        box.findViewById<android.view.View>(R.id.week_box_item).performClick()
        val end = System.currentTimeMillis() + 15_000
        while (item.state != 30 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }

        assertEquals(listOf("weekly:7"), routes.player("guest").openedBoxes)
        assertEquals(30, item.state)
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("GetRewardDialogfragment"))
        // A claimed box no longer sends a request.
        box.findViewById<android.view.View>(R.id.week_box_item).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, routes.player("guest").openedBoxes.size)
    }
}

/*
 * Calls the jumpFromType extension on a bare AppCompatActivity and collects every activity the
 * jump started, through the activity's shadow. Each case then compares the target class names and
 * the extras each screen reads. jump() advances the main looper by 300 ms, so work the jump posts
 * within that time runs before the started intents are read. An unknown type is expected to start
 * nothing and to show a toast.
 */
package com.iqiyi.cola.supercompetition

import android.content.Intent
import android.support.v7.app.AppCompatActivity
import com.iqiyi.cola.goldlottery.GoldLotteryActivity
import com.iqiyi.cola.goldlottery.MyVipActivity
import com.iqiyi.cola.goldlottery.PlayGameWinGoldActivity
import com.iqiyi.cola.h5.H5GeneralActivity
import com.iqiyi.cola.main.MainActivity
import com.iqiyi.cola.vip.VipMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import android.os.Looper
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * The app-wide jump table (`jumpFromType`, as banners, pushes and React Native pages call it): each type opens
 * its screen with what the screen reads; an unknown type only says the page does not exist.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PageJumpTest {

    /**
     * There is one source activity per test object. jump drains its queue of started intents, so
     * each call sees only its own starts.
     */
    private val from = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun jump(type: Int, extra: String? = null): List<Intent> {
        from.jumpFromType(type, extra)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        // Robolectric hands the started activities back newest first.
        val started = ArrayList<Intent>()
        // Pulls intents until the queue returns null and inserts each at index 0, turning
        // newest-first into start order; for type 1022 this gives MainActivity, then
        // GoldLotteryActivity.
        while (true) started.add(0, shadowOf(from).nextStartedActivity ?: return started)
    }

    /**
     * Null for an intent that has no component.
     */
    private fun Intent.target() = component?.className

    @Test
    fun eachTypeOpensItsScreen() {
        assertEquals(listOf(MyVipActivity::class.java.name), jump(1021).map { it.target() })
        assertEquals(listOf(VipMainActivity::class.java.name), jump(1023).map { it.target() })

        // The lottery opens over the main screen, switched to the win-VIP tab first.
        val lottery = jump(1022)
        assertEquals(listOf(MainActivity::class.java.name, GoldLotteryActivity::class.java.name), lottery.map { it.target() })
        // The action is carried on the main-screen intent, which is started first.
        assertEquals("change_to_win_vip_tab", lottery[0].action)

        // The extra is JSON; its url and h5Title fields reach the page as bundle_url and
        // bundle_title.
        val h5 = jump(1004, """{"url":"https://h5.example/rules","h5Title":"规则"}""").single()
        assertEquals(H5GeneralActivity::class.java.name, h5.target())
        assertEquals("https://h5.example/rules", h5.getStringExtra("bundle_url"))
        assertEquals("规则", h5.getStringExtra("bundle_title"))

        val winGold = jump(1025, """{"gameOptions":2}""").single()
        assertEquals(PlayGameWinGoldActivity::class.java.name, winGold.target())
        assertEquals(2, winGold.getIntExtra("gameSelectedType", -1))

        val adventure = jump(1026).single()
        // The adventure screen is matched by class-name string only.
        assertEquals("com.iqiyi.cola.adventure.AdventureStepActivity", adventure.target())
        assertEquals(0, adventure.getIntExtra("PARAM_INDEX", -1))

        val weekly = jump(1028).single()
        assertEquals(PreCompetitionActivity::class.java.name, weekly.target())
        assertEquals(6, weekly.getIntExtra("mandatoryActivityId", -1))
    }

    @Test
    fun unknownTypeSaysThePageDoesNotExist() {
        // Neither 4242 nor -1 starts anything, and afterwards the queue is still empty.
        assertEquals(emptyList<Intent>(), jump(4242))
        assertEquals("页面不存在", ShadowToast.getTextOfLatestToast())
        assertEquals(emptyList<Intent>(), jump(-1))
        assertNull(shadowOf(from).nextStartedActivity)
    }
}

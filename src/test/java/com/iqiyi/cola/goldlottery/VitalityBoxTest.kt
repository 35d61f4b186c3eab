package com.iqiyi.cola.goldlottery

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.iqiyi.cola.R
import com.iqiyi.cola.gamehall.widget.PhysicalTastItem
import com.iqiyi.cola.host.LauncherUser
import com.iqiyi.cola.host.ShadowServiceBinding
import com.iqiyi.cola.host.find
import com.iqiyi.cola.host.waitFor
import com.iqiyi.cola.main.VipFragment
import com.iqiyi.cola.passport.PassportFacade
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication

/**
 * The 赢VIP tab's vitality boxes, after an SMS sign-in from the launcher on the start's whole back end: a mission's
 * reward claimed there (/v1/mission/gainMissionReward) keeps its "+5" and earns vitality, which the reloaded
 * missions (/v1/mission/getMissions) show with the day's first box ready; tapping it opens it once
 * (/v1/vitality/getBox), shows what it paid and the header the player's gold.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowServiceBinding::class])
@LazyApplication(LazyApplication.LazyLoad.ON)
class VitalityBoxTest {

    @get:Rule
    val user = LauncherUser()

    /** The next test signs in anew (the passport keeps its session for the JVM's life). */
    @After
    fun signOut() {
        PassportFacade.logout()
        PassportFacade.setLoggedIn(false)
    }

    @Test
    fun aMissionsVitalityOpensTheDaysFirstBoxOnce() {
        val missions = user.servers.missions
        missions.mission(2, 3, 5).apply { name = "Play three games"; vitality = 20 }
        val main = user.signIn("13900138121")
        val me = user.servers.https.users.keys.single()
        user.tapTab("赢VIP")
        val page = main.supportFragmentManager.fragments.filterIsInstance<VipFragment>().single()
        var title: View? = null
        waitFor("the mission") { title = page.view?.let { find(it, "Play three games") }; title != null }
        var row = title!!
        while (row !is PhysicalTastItem) row = row.parent as View

        row.findViewById<View>(R.id.task_action).performClick()
        waitFor("the reward claimed") { row.findViewById<TextView>(R.id.task_action).text.toString() == "1/3" }
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.task_reward_item_one).visibility)
        assertNotNull(find(row.findViewById(R.id.task_reward_item_one), "+5"))
        waitFor("the day's vitality") { page.view!!.findViewById<TextView>(R.id.today_active_num).text.toString() == "20" }

        val box = page.view!!.findViewById<View>(R.id.today_one).findViewById<View>(R.id.today_box_item)
        box.performClick()
        waitFor("the box opened") { missions.openedBoxes[me] == listOf("daily:1") &&
                main.supportFragmentManager.fragments.any { it.tag == "GetRewardDialogfragment" && it.view?.let { v -> find(v, "VIP碎片") } != null } &&
                page.view!!.findViewById<TextView>(R.id.jinbi_num).text.toString() == "20" }
        // An opened box sends no more requests.
        box.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("daily:1"), missions.openedBoxes[me])
        assertEquals(20L, user.servers.lottery.player(me).goldNum)
    }
}

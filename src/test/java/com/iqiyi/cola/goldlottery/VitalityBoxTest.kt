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
import java.time.Duration

/**
 * The 赢VIP tab's vitality boxes, after an SMS sign-in from the launcher on the start's whole back end: a mission's
 * reward claimed there (/v1/mission/gainMissionReward) keeps its "+5" and earns vitality, which the reloaded
 * missions (/v1/mission/getMissions) show with the day's first box ready; tapping it opens it once
 * (/v1/vitality/getBox), shows what it paid and the header the player's gold. The newcomer gift (the info's prizeList)
 * opens on the tab once; its claim (showNewerGift) pays it, so closing it shows its gold and piece in the header.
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

    @Test
    fun theNewcomerGiftIsGivenOnce() {
        user.servers.lottery.newerGifts += listOf(mapOf("id" to 1, "num" to 50, "name" to "金币"), mapOf("id" to 2, "num" to 1, "name" to "VIP碎片"))
        val main = user.signIn("13900138122")
        val me = user.servers.lottery.player(user.servers.https.users.keys.single())
        val page = main.supportFragmentManager.fragments.filterIsInstance<VipFragment>().single()
        // The page's own first load (a second after it is made) ends first: the gift opens on the tab's.
        val loading = VipFragment::class.java.getDeclaredField("vipLoading").apply { isAccessible = true }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        waitFor("the page's first load") { !loading.getBoolean(page) }
        user.tapTab("赢VIP")
        fun gifts() = page.childFragmentManager.fragments.filter { it.tag == "NewUserGiftDialogfragment" }
        // The user reads the gift while its claim reaches the server.
        waitFor("the gift and its claim") { gifts().singleOrNull()?.view?.let { find(it, "x50") } != null && me.newerGiftStatus == 1 }
        gifts().single().view!!.findViewById<View>(R.id.ok).performClick()
        fun header() = page.view!!.findViewById<TextView>(R.id.jinbi_num).text.toString() to page.view!!.findViewById<TextView>(R.id.vip_num).text.toString()
        waitFor("the gift's gold and piece") { header() == ("50" to "1") && !loading.getBoolean(page) }

        user.tapTab("互动")
        user.tapTab("赢VIP")
        waitFor("the tab reloaded") { !loading.getBoolean(page) }
        assertEquals(listOf<Any>() to ("50" to "1"), gifts() to header())
        assertEquals(50L to 1, me.goldNum to me.ownPieces)
    }
}

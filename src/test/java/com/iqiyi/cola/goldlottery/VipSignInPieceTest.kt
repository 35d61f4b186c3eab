package com.iqiyi.cola.goldlottery

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.iqiyi.cola.R
import com.iqiyi.cola.host.LauncherUser
import com.iqiyi.cola.host.ShadowServiceBinding
import com.iqiyi.cola.host.waitFor
import com.iqiyi.cola.main.VipFragment
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * The day's 签到 on the 赢VIP tab, after an SMS sign-in from the launcher on the start's whole back end: its piece
 * reaches the tab's VIP card at once, so 9 pieces and the sign-in's exchange the card with no reload.
 * (The card's exchange and 我的VIP卡: MyVipCardsTest.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowServiceBinding::class])
@LazyApplication(LazyApplication.LazyLoad.ON)
class VipSignInPieceTest {

    @get:Rule
    val user = LauncherUser()

    @Test
    fun theSignInPieceReachesTheCardWithNoReload() {
        val main = user.signIn("13900138112")
        val me = user.servers.lottery.player(user.servers.https.users.keys.single())
        val page = main.supportFragmentManager.fragments.filterIsInstance<VipFragment>().single()
        val stack = page.view!!.findViewById<RecyclerView>(R.id.viewflipper)
        user.tapTab("赢VIP")
        // The tab's own loads end first, with the page's first one (a second after it is made): a reload asked while
        // one is on its way is dropped.
        val loading = VipFragment::class.java.getDeclaredField("vipLoading").apply { isAccessible = true }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        waitFor("the tab's card") { stack.childCount == 1 && !loading.getBoolean(page) }
        me.ownPieces = 9
        user.tapTab("互动")
        user.tapTab("赢VIP")
        fun pieces() = stack.getChildAt(0)?.findViewById<TextView>(R.id.my_prices)?.text.toString()
        waitFor("the card with 9 pieces") { stack.childCount == 1 && pieces() == "9" }

        page.view!!.findViewById<View>(R.id.mode_sign).performClick()
        waitFor("the signed-in piece on the card") { pieces() == "10" }
        stack.getChildAt(0).findViewById<View>(R.id.task_action).performClick()
        waitFor("the exchange") { ShadowToast.showedToast("兑换成功") }
        assertEquals(0 to 1, me.ownPieces to me.vipCards.size)
    }
}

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
import com.iqiyi.cola.passport.PassportFacade
import org.junit.After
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
 * VIP cards won in the lottery, after an SMS sign-in from the launcher on the start's whole back end: the 赢VIP tab's
 * card (VipCardItemView in its stack, from /v1/activity/goldRelatedInfo) refuses the exchange with too few pieces
 * without asking the server; with enough it exchanges them for a card (exchangePiece) and shows it redeemed, and
 * 我的VIP卡 (MyVipActivity) then lists the card and reports the newest card id it has seen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowServiceBinding::class])
@LazyApplication(LazyApplication.LazyLoad.ON)
class MyVipCardsTest {

    @get:Rule
    val user = LauncherUser()

    /** The next test signs in anew (the passport keeps its session for the JVM's life). */
    @After
    fun signOut() {
        PassportFacade.logout()
        PassportFacade.setLoggedIn(false)
    }

    @Test
    fun theTabsCardIsExchangedWithEnoughPiecesAndListedInMyVip() {
        val main = user.signIn("13900138111")
        val routes = user.servers.lottery
        val me = routes.player(user.servers.https.users.keys.single())
        val page = main.supportFragmentManager.fragments.filterIsInstance<VipFragment>().single()
        user.tapTab("赢VIP")
        // The tab's own loads end first, with the page's first one (a second after it is made): a reload asked while
        // one is on its way is dropped.
        val loading = VipFragment::class.java.getDeclaredField("vipLoading").apply { isAccessible = true }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        waitFor("the tab's card") { page.view!!.findViewById<RecyclerView>(R.id.viewflipper).childCount == 1 && !loading.getBoolean(page) }
        /** The card's exchange button once the tab (re)loaded with [pieces] pieces (a tab shown reloads). */
        fun exchangeButton(pieces: Int): TextView {
            me.ownPieces = pieces
            user.tapTab("互动")
            user.tapTab("赢VIP")
            val stack = page.view!!.findViewById<RecyclerView>(R.id.viewflipper)
            waitFor("the card with $pieces pieces") { stack.childCount == 1 &&
                    stack.getChildAt(0).findViewById<TextView>(R.id.my_prices).text.toString() == "$pieces" }
            return stack.getChildAt(0).findViewById(R.id.task_action)
        }

        val few = exchangeButton(3)
        assertEquals("兑换", few.text.toString())
        few.performClick()
        assertEquals("碎片不足！要多多参与抽奖哦~", ShadowToast.getTextOfLatestToast())
        assertEquals(0, me.vipCards.size)

        val button = exchangeButton(12)
        button.performClick()
        waitFor("the exchange") { ShadowToast.showedToast("兑换成功") }
        assertEquals("已兑换", button.text.toString())
        assertEquals(2, me.ownPieces)

        page.view!!.findViewById<View>(R.id.my_vip).performClick()
        val activity = user.open(main, MyVipActivity::class.java).get()
        var list: RecyclerView? = null
        waitFor("the card listed") {
            list = activity.findViewById(R.id.recyclerView)
            list?.adapter?.itemCount == 1 && me.maxCheckedCardId == 1
        }
        list!!.measure(0, 0)
        list!!.layout(0, 0, 1080, 1920)
        val row = list!!.getChildAt(0)
        assertEquals("VIP月卡", row.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("CODE1", row.findViewById<TextView>(R.id.activation_code).text.toString())
    }
}

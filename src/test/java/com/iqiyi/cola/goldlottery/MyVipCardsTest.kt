package com.iqiyi.cola.goldlottery

import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.iqiyi.cola.R
import com.iqiyi.cola.goldlottery.model.ExchangeRewardItem
import com.iqiyi.cola.goldlottery.vipcard.VipCardAdapter
import com.iqiyi.cola.host.SignedInApp
import com.iqiyi.cola.supercompetition.jumpFromType
import com.iqiyi.net.ApiConfig
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import standin.LotteryRoutes
import standin.StandInServers

/**
 * VIP cards won in the lottery: the exchange button of a card of the win-VIP tab's stack (VipCardItemView, as
 * VipCardAdapter makes it) exchanges the pieces for a card on the stand-in (exchangePiece) and shows it redeemed;
 * MyVipActivity, opened by its jump type (1021), then lists the card and reports the newest card id it has seen.
 * With too few pieces the button refuses without asking the server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SignedInApp::class)
class MyVipCardsTest {

    @get:Rule
    val servers = StandInServers()

    private val routes = LotteryRoutes()

    private fun waitFor(what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!check() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        if (!check()) throw AssertionError("never saw $what")
    }

    /** The card stack with one card costing ten pieces, as the win-VIP tab fills it from the lottery info. */
    private fun exchangeButton(pieces: Int): Pair<AppCompatActivity, TextView> {
        routes.install(servers.https)
        ApiConfig.baseUrl = "https://api.gameservice.example"
        routes.player("guest").ownPieces = pieces
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val stack = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        activity.setContentView(stack)
        stack.adapter = VipCardAdapter(arrayListOf(ExchangeRewardItem(itemId = 1, costPieces = 10, name = "VIP月卡")), pieces)
        stack.measure(0, 0)
        stack.layout(0, 0, 1080, 1920)
        return Pair(activity, stack.getChildAt(0).findViewById(R.id.task_action))
    }

    @Test
    fun exchangedCardIsListedInMyVip() {
        val (from, button) = exchangeButton(12)
        button.performClick()
        waitFor("the exchange") { ShadowToast.showedToast("兑换成功") }
        assertEquals("已兑换", button.text.toString())
        assertEquals(2, routes.player("guest").ownPieces)

        from.jumpFromType(1021)
        val activity = Robolectric.buildActivity(MyVipActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
        var list: RecyclerView? = null
        waitFor("the card listed") {
            list = activity.findViewById(R.id.recyclerView)
            list?.adapter?.itemCount == 1 && routes.player("guest").maxCheckedCardId == 1
        }
        list!!.measure(0, 0)
        list!!.layout(0, 0, 1080, 1920)
        val row = list!!.getChildAt(0)
        assertEquals("VIP月卡", row.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("CODE1", row.findViewById<TextView>(R.id.activation_code).text.toString())
    }

    @Test
    fun exchangeWithTooFewPiecesIsRefused() {
        val (_, button) = exchangeButton(3)
        button.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("碎片不足！要多多参与抽奖哦~", ShadowToast.getTextOfLatestToast())
        assertEquals(0, routes.player("guest").vipCards.size)
        assertEquals(3, routes.player("guest").ownPieces)
    }
}

package com.iqiyi.cola.goldlottery

import android.app.Application
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.google.gson.GsonBuilder
import com.iqiyi.cola.R
import com.iqiyi.converter.gson.GsonConverterFactory
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.ApiException
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.net.createClient
import com.iqiyi.net.toResult
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import standin.LotteryRoutes
import standin.StandInServers

/**
 * VIP cards won in the lottery: pieces exchanged for a card (exchangePiece), then MyVipFragment, as
 * MyVipActivity shows it, lists the card and reports the newest card id it has seen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MyVipCardsTest {

    @get:Rule
    val servers = StandInServers()

    private val routes = LotteryRoutes()

    private fun api(): GoldLotteryApi = Retrofit.Builder()
            .baseUrl(ApiConfig.baseUrl)
            .client(createClient())
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder()
                    .registerTypeAdapter(Boolean::class.java, BooleanAdapter()).create()))
            .addCallAdapterFactory(RxCallAdapterFactory.create())
            .build()
            .create(GoldLotteryApi::class.java)

    @Test
    fun exchangedCardIsListedInMyVip() {
        routes.install(servers.https)
        routes.player("guest").ownPieces = 12
        val exchange = api().exchangePiece(1).toResult(false).blockingGet()
        assertEquals(2, exchange.ownPieces)

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction()
                .add(android.R.id.content, MyVipFragment())
                .commitNow()

        val end = System.currentTimeMillis() + 15_000
        var list: RecyclerView? = null
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            list = activity.findViewById(R.id.recyclerView)
            if (list != null && list.adapter?.itemCount == 1 && routes.player("guest").maxCheckedCardId == 1) break
            Thread.sleep(20)
        }
        assertEquals(1, list!!.adapter!!.itemCount)
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        val row = list.getChildAt(0)
        assertEquals("VIP月卡", row.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("CODE1", row.findViewById<TextView>(R.id.activation_code).text.toString())
        assertEquals(1, routes.player("guest").maxCheckedCardId)
    }

    @Test
    fun exchangeWithTooFewPiecesIsRefused() {
        routes.install(servers.https)
        routes.player("guest").ownPieces = 3
        val error = api().exchangePiece(1).toResult(false).map { "exchanged" }
                .onErrorReturn { (it as? ApiException)?.code ?: it.toString() }.blockingGet()
        assertEquals("E02005", error)
        assertEquals(0, routes.player("guest").vipCards.size)
    }
}

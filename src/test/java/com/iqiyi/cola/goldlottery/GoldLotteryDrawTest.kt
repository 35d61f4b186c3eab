/*
 * Tests GoldLotteryPresenter on its own, with no screen. setUp installs the lottery routes, takes
 * or builds the Retrofit client for ApiConfig.baseUrl, and gives the presenter a ScreenRecorder
 * that stores what each callback receives. Each test sets player "guest"'s state on the routes and
 * calls presenter methods. It then polls with waitFor until either the routes' record or the
 * recorder changes, and checks both the server side and the screen side.
 */
package com.iqiyi.cola.goldlottery

import android.app.Application
import android.os.Looper
import com.google.gson.GsonBuilder
import com.iqiyi.cola.goldlottery.model.LotteryActivityInfo
import com.iqiyi.cola.goldlottery.model.LotteryInfo
import com.iqiyi.cola.goldlottery.model.LotteryReceiveItem
import com.iqiyi.converter.gson.GsonConverterFactory
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.net.ApiClient
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.BooleanAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import standin.LotteryRoutes
import standin.StandInServers

/**
 * The gold lottery's draw: GoldLotteryPresenter (as GoldLotteryFragment builds it, on the Retrofit client
 * cached per base url) against the lottery stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GoldLotteryDrawTest {

    @get:Rule
    val servers = StandInServers()

    private val routes = LotteryRoutes()

    /** Records what the presenter hands the screen. */
    private class ScreenRecorder : GoldLotteryContract.View2 {
        // The fields stay null or false until the presenter calls the matching method, so a test's
        // waitFor can poll them.
        var lotteryInfo: LotteryInfo? = null
        var failure: String? = null
        var needLogin = false
        var cardError: String? = null
        var reward: LotteryReceiveItem? = null
        override fun showLotteryInfo(lotteryInfo: LotteryInfo) { this.lotteryInfo = lotteryInfo }
        override fun showActivityInfo(info: LotteryActivityInfo) {}
        override fun showRewardResult(item: LotteryReceiveItem) { reward = item }
        override fun lotteryApiFailed(msg: String?, needLogin: Boolean) { failure = msg; this.needLogin = needLogin }
        override fun showCardError(msg: String?) { cardError = msg }
        override fun showCountdown(str: String) {}
        override fun onCountdownFinished() {}
        override fun setValue(str: String) {}
        // The presenter must not call getValue in these tests, because it throws.
        override fun getValue(): GoldLotteryContract.Presenter = throw UnsupportedOperationException()
    }

    private val screen = ScreenRecorder()
    private lateinit var presenter: GoldLotteryPresenter

    @Before
    fun setUp() {
        routes.install(servers.https)
        // The client GoldLotteryFragment builds and caches for the base url.
        val baseUrl = ApiConfig.baseUrl
        // Uses the cached pair if one exists. Otherwise it builds one and stores it in
        // ApiClient.clients, so a later lookup for the same url finds it.
        val pair = ApiClient.clients[baseUrl] ?: Pair(ApiClient.createClient(), Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(ApiClient.createClient())
                .addConverterFactory(GsonConverterFactory.create(GsonBuilder()
                        .registerTypeAdapter(Boolean::class.java, BooleanAdapter()).create()))
                .addCallAdapterFactory(RxCallAdapterFactory.create())
                .build()).also { ApiClient.clients[baseUrl] = it }
        presenter = GoldLotteryPresenter(RuntimeEnvironment.getApplication(), screen,
                pair.second.create(GoldLotteryApi::class.java))
    }

    /**
     * Gives up silently after 15 s, so a wait that never ends shows up as a failed assertion below
     * it. Idling the main looper delivers results posted to the main thread.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun goldDrawSpendsGoldAndTheNewBalanceIsShown() {
        routes.player("guest").goldNum = 250

        presenter.doLottery(2)
        // Waits on the routes' record of the draw, so the info load below reads the balance after
        // the draw.
        waitFor { routes.player("guest").draws.isNotEmpty() }
        presenter.loadLotteryInfo()
        waitFor { screen.lotteryInfo != null }

        assertEquals(listOf(2), routes.player("guest").draws)
        // From 250 to 150 means this gold draw costs 100. The next test agrees: 30 gold plus the
        // 70 missing in its message is also 100.
        assertEquals(150L, screen.lotteryInfo!!.goldNum)
        assertEquals(1, screen.lotteryInfo!!.ownPieces)
        assertNull(screen.failure)
    }

    @Test
    fun drawWithoutEnoughGoldIsRefusedWithTheServersMessage() {
        routes.player("guest").goldNum = 30

        presenter.doLottery(2)
        waitFor { screen.failure != null }

        assertEquals("金币不足，还差70金币", screen.failure)
        assertFalse(screen.needLogin)
        // A refused draw leaves the balance and the draw record unchanged.
        assertEquals(30L, routes.player("guest").goldNum)
        assertEquals(emptyList<Int>(), routes.player("guest").draws)
    }

    @Test
    fun freeDrawUsesAFreeTimeAndReceivingTheRewardReportsThePieces() {
        routes.player("guest").freeTimes = 1

        presenter.doLottery(1)
        waitFor { routes.player("guest").draws.isNotEmpty() }
        presenter.receiveReward()
        waitFor { screen.reward != null }

        // doLottery(1) used up the single free time, from 1 to 0.
        assertEquals(0, routes.player("guest").freeTimes)
        assertNotNull(screen.reward)
        assertEquals(1, screen.reward!!.ownPieces)
    }
}

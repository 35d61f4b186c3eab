package com.iqiyi.cola.competitionroom

import com.iqiyi.cola.competitionroom.model.BoardResp
import com.iqiyi.net.ApiClient
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.ApiException
import com.iqiyi.net.toResult
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.CompetitionRoutes
import standin.StandInServers
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The competition rooms' API against the app API stand-in: the power-rank tab's board through
 * RankPagePresenter (as RankPageFragment drives it), and the waiting room's flower gift paid in gold.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CompetitionRoomApiTest {

    @get:Rule
    val servers = StandInServers()

    private val routes = CompetitionRoutes(servers.lottery)

    @Before
    fun setUp() {
        routes.install(servers.https)
        // With the trampoline, results posted to the main thread are delivered synchronously on
        // whichever thread emits them, so no looper needs idling.
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        ApiConfig.baseUrl = "https://api.gameservice.example"
        // Force values 50 and 90 set the expected order: "strong" (90) first, "me" second with
        // rank "2".
        routes.player("guest").apply { colaId = "100"; nickName = "me"; forceValue = 50 }
        routes.player("other").apply { colaId = "200"; nickName = "strong"; forceValue = 90 }
    }

    @After
    fun tearDown() {
        RxAndroidPlugins.reset()
    }

    @Test
    fun powerRankTabGetsTheBoardHighestPowerFirst() {
        val latch = CountDownLatch(1)
        var board: BoardResp? = null
        // The stub view hands the board back through the latch; its presenter property is never
        // read here.
        val presenter = RankPagePresenter(object : CompetitionRoomContract.CompetitionRoomView {
            override fun onRoomInfo(boardResp: BoardResp?) {
                board = boardResp
                latch.countDown()
            }

            override var presenter: CompetitionRoomContract.CompetitionRoomPresenter
                get() = throw UnsupportedOperationException()
                set(value) {}
        })

        presenter.onRefresh()
        // If the 20 s wait times out, `board` stays null and the `!!` below fails the test.
        latch.await(20, TimeUnit.SECONDS)

        val item = board!!.compRoomRankInfoList!!["1"]!!
        assertEquals(listOf("strong", "me"), item.rankInfoList!!.map { it.userInfo!!.nickName })
        assertEquals("2", item.myRankInfo!!.rank)
        presenter.execute()
    }

    @Test
    fun flowerIsPaidInGoldAndRefusedWithoutIt() {
        // The waiting room reaches CompetitionRoomApi through the client cached for the base URL.
        RankPagePresenter(NoView)
        val api = ApiClient.clients[ApiConfig.baseUrl]!!.second.create(CompetitionRoomApi::class.java)

        // The guest starts with no gold set here, so the server refuses the gift with `E02003` and
        // no flower arrives.
        val refused = api.sendGift(1, "200", 1, "room-1").toResult().test().awaitDone(20, TimeUnit.SECONDS).errors().single()
        assertEquals("E02003", (refused as ApiException).code)
        assertEquals(0, routes.player("other").flowersReceived)

        routes.player("guest").wallet.goldNum = 25
        api.sendGift(1, "200", 1, "room-1").toResult().test().awaitDone(20, TimeUnit.SECONDS).assertNoErrors()
        // 25 gold minus 15 left shows one flower costs 10 gold.
        assertEquals(15L, routes.player("guest").wallet.goldNum)
        assertEquals(1, routes.player("other").flowersReceived)
    }

    /**
     * A view that ignores results, used only to construct the presenter.
     */
    private object NoView : CompetitionRoomContract.CompetitionRoomView {
        override fun onRoomInfo(boardResp: BoardResp?) {}
        override var presenter: CompetitionRoomContract.CompetitionRoomPresenter
            get() = throw UnsupportedOperationException()
            set(value) {}
    }
}

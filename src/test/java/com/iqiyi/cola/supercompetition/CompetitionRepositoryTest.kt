/*
 * Checks CompetitionRepository calls against routes served by the StandInServers rule. setUp
 * installs CompetitionRoutes on the rule's https server and points ApiConfig.baseUrl at it, then
 * takes the repository. Each call's Rx stream is run with test().awaitDone, waiting up to 20
 * seconds, and the single value or error is read. Server refusals arrive as ApiException, whose
 * code is compared. Main-thread delivery is trampolined in setUp, and the hook is reset in
 * tearDown so later tests get the normal scheduler.
 */
package com.iqiyi.cola.supercompetition

import android.app.Application
import com.iqiyi.cola.supercompetition.b.CompetitionRepository
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.ApiException
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.CompetitionRoutes
import standin.StandInServers
import java.util.concurrent.TimeUnit

/**
 * The super competition pages' data layer: CompetitionRepository (as PreCompetitionActivity's fragments get it,
 * through its SingletonHolder) against the app API stand-in: the all-round challenge, opening its treasure
 * boxes, choosing a pet camp, and the last ranks kept on the device.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CompetitionRepositoryTest {

    @get:Rule
    val servers = StandInServers()

    /**
     * Declared after servers, so the rule's servers already exist when the routes are built on
     * servers.lottery.
     */
    private val routes = CompetitionRoutes(servers.lottery)
    private lateinit var repository: CompetitionRepository

    @Before
    fun setUp() {
        routes.install(servers.https)
        // Results are delivered on the main thread; run them at once in the test.
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        ApiConfig.baseUrl = "https://api.gameservice.example"
        // The instance is fetched only after baseUrl has been set.
        repository = CompetitionRepository.getInstance(RuntimeEnvironment.application)
    }

    @After
    fun tearDown() {
        RxAndroidPlugins.reset()
    }

    @Test
    fun challengeTreasureOpensOnceWhenReached() {
        // With progress 4, the first two treasures are reached and the third is not, so the
        // statuses read 1, 1, 0.
        routes.player("guest").progress = 4

        val info = repository.getChallengeInfo().test().awaitDone(20, TimeUnit.SECONDS).values().single()
        assertEquals(4, info.selfProgressInfo!!.completedProgress)
        assertEquals(listOf(1, 1, 0), info.progressTreasureInfoList!!.map { it.treasureStatus })

        // Box 102 is reached, so opening it pays 50 coins and the player's wallet goes from 0 to
        // 50.
        val award = repository.drawChallengeTreasure("102").test().awaitDone(20, TimeUnit.SECONDS).values().single()
        assertEquals(50, award.goldCoinAmount)
        assertEquals(50L, routes.player("guest").wallet.goldNum)

        // Opening the same box again is refused with E05002, while box 103, not yet reached, is
        // refused with E05001.
        val again = repository.drawChallengeTreasure("102").test().awaitDone(20, TimeUnit.SECONDS).errors().single()
        assertEquals("E05002", (again as ApiException).code)
        val notReached = repository.drawChallengeTreasure("103").test().awaitDone(20, TimeUnit.SECONDS).errors().single()
        assertEquals("E05001", (notReached as ApiException).code)
    }

    @Test
    fun petCampIsChosenOnce() {
        // The first choice succeeds and is read back as camp 2; any later choice is refused with
        // E05003.
        val chosen = repository.chooseLovedPetCamp(2).test().awaitDone(20, TimeUnit.SECONDS).values().single()
        assertTrue(chosen)
        assertEquals(2, repository.getLovedPetMatchInfo().test().awaitDone(20, TimeUnit.SECONDS).values().single().campId)

        val error = repository.chooseLovedPetCamp(1).test().awaitDone(20, TimeUnit.SECONDS).errors().single()
        assertEquals("E05003", (error as ApiException).code)
    }

    @Test
    fun lastRanksAreKeptPerUserAndCompetition() {
        // -1 means no rank has been saved. Ranks are kept per user and per competition kind, so
        // saving a normal rank of 7 and a super rank of 3 for user 42 leaves that user's streak
        // rank and user 43's rank at -1.
        assertEquals(Pair("42", -1), repository.getLastRank("42").blockingGet())
        repository.saveLastRank("42", 7)
        repository.saveLastSuperRank("42", 3)

        assertEquals(Pair("42", 7), repository.getLastRank("42").blockingGet())
        assertEquals(Pair("42", 3), repository.getLastSuperRank("42").blockingGet())
        assertEquals(Pair("42", -1), repository.getLastStreakRank("42").blockingGet())
        assertEquals(Pair("43", -1), repository.getLastRank("43").blockingGet())
    }
}

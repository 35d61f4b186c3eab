package com.iqiyi.cola.game.servertime

import com.iqiyi.cola.host.ShadowServiceBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.MatchRoutes
import standin.StandInServers
import kotlin.math.abs

/**
 * Server time: on first use ServerTimeManager asks the server for its clock (/v1/app/getServerTime) and from
 * then on tells the time by the server's clock, which the countdowns (stamina, competitions) are shown by.
 * ServerTimeManager syncs once per process, so this runs in the sandbox of the game tests (QYGameApp started
 * as StartChainTest starts it), where nothing else reads the server time first.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowServiceBinding::class])
class ServerTimeTest {

    @get:Rule
    val servers = StandInServers()

    @Test
    fun tellsTheTimeByTheServersClock() {
        val hourAhead = 3_600_000L
        MatchRoutes(servers.https).install(servers.https).clockAheadMillis = hourAhead

        val end = System.currentTimeMillis() + 15_000
        while (abs(ServerTimeManager.currentServerTime() - System.currentTimeMillis() - hourAhead) > 5_000
            && System.currentTimeMillis() < end) {
            Thread.sleep(50)
        }
        assertTrue(abs(ServerTimeManager.serverTimeOffset - hourAhead) < 5_000)

        // A countdown to 1 h 2 min 10 s from the server's now, and one already past by the server's clock.
        val serverNowSeconds = ServerTimeManager.currentServerTime() / 1000
        assertTrue(ServerTimeManager.formatCountdown(serverNowSeconds + 3730).startsWith("01:02:"))
        assertEquals("", ServerTimeManager.formatCountdown(System.currentTimeMillis() / 1000 + 60))
    }
}

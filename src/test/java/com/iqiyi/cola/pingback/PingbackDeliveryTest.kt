/*
 * Sends PbPackage objects through PingbackManager, with OkHttpPostman registered for the default
 * host, and checks what reaches servers.https, including store-and-retry. The tests read two
 * fields on each package: popFlag becomes 1 once the package is written to the store, and
 * lifeCount drops on a failed send. setEnabled(true) makes posts go to the store instead of the
 * network; every test starts with it false.
 */
package com.iqiyi.cola.pingback

import android.app.Application
import com.iqiyi.cola.host.waitFor
import com.iqiyi.cola.pingback.db.PbPackage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.StandInServers

/**
 * The pingback engine: PingbackManager set up as the app's PingbackManager2.initialize does (OkHttpPostman
 * for the default stats host, the Room store), sending packages to the pingback stand-in on stats.example.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PingbackDeliveryTest {

    @get:Rule
    val servers = StandInServers()

    private val host = DefaultHostProvider().host
    private val manager = PingbackManager.getInstance()

    @Before
    fun initialize() {
        manager.registerPostman(host, OkHttpPostman())
        manager.init(RuntimeEnvironment.getApplication())
        // Offline mode is off, so posts go to the network unless a test turns it on.
        manager.setEnabled(false)
    }

    /**
     * rseat carries the id each test searches for on the server. t comes back as "20" in the first
     * test.
     */
    private fun pack(id: String) = PbPackage(host = host, path = "act", params = mutableMapOf("t" to "20", "rseat" to id))

    /**
     * Returns the first non-empty match within 15 s, or else an empty list. It never throws, so
     * callers assert on the result's size.
     */
    private fun awaitPingback(id: String): List<Map<String, String>> {
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            val got = servers.https.pingbacksWith("rseat", id)
            if (got.isNotEmpty()) return got
            Thread.sleep(50)
        }
        return emptyList()
    }

    @Test
    fun postedPackageReachesTheStatsHostWithItsParams() {
        manager.postPackage(pack("launch"))

        val got = awaitPingback("launch").single()
        assertEquals("/act", got["_path"])
        assertEquals("20", got["t"])
    }

    @Test
    fun packageThatFailsWhileServerIsDownIsStoredAndSentOnPopulate() {
        servers.goOffline()
        val retry = pack("retry")
        manager.postPackage(retry)
        // The wait keys on popFlag rather than on time, so the server comes back only after the
        // failed send has been stored.
        waitFor("the failed delivery written back to the store") { retry.popFlag == 1 }
        servers.goOnline()

        // populate resends stored packages. Exactly one arrival shows the package was sent once
        // and not duplicated.
        manager.populate()

        assertEquals(1, awaitPingback("retry").size)
    }

    @Test
    fun offlineModeStoresPackagesAndSendsThemWhenBackOnline() {
        manager.setEnabled(true)
        val offline = pack("offline")
        manager.postPackage(offline)
        waitFor("the package stored instead of sent") { offline.popFlag == 1 }
        assertTrue(servers.https.pingbacksWith("rseat", "offline").isEmpty())

        // Turning offline mode off is enough to send the stored package; no populate call is made
        // here.
        manager.setEnabled(false)

        assertEquals(1, awaitPingback("offline").size)
    }

    @Test
    fun packageIsDroppedOnceItsLivesAreUsedUp() {
        servers.goOffline()
        // With one life left, a single failed send takes lifeCount to 0, which is what the wait
        // checks.
        val lastLife = pack("last-life").apply { lifeCount = 1 }
        manager.postPackage(lastLife)
        waitFor("the failed delivery") { lastLife.lifeCount == 0 }
        servers.goOnline()

        manager.populate()
        manager.postPackage(pack("marker")) // sent after any populated package

        awaitPingback("marker")
        Thread.sleep(500) // a dropped package must not arrive: nothing to wait for
        assertTrue(servers.https.pingbacksWith("rseat", "last-life").isEmpty())
    }
}

package com.iqiyi.cola.pingback

import android.app.Application
import com.iqiyi.cola.fingerprint.FingerprintProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.StandInServers
import java.util.concurrent.TimeUnit

/**
 * The app's pingback facade as GameAppBase starts it: PingbackManager2.initialize (engine, stats host, device
 * fingerprint through FingerprintProvider), setAccount, then a pingback built and sent with PbPackage.send.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PingbackManager2Test {

    @get:Rule
    val servers = StandInServers()

    @Test
    fun builtPingbackCarriesTheBaseParamsAccountAndFingerprint() {
        val app = RuntimeEnvironment.getApplication()
        PingbackManager2.initialize(app)
        // The dfp the facade waits for is the one the fingerprint library now serves from memory.
        val dfp = FingerprintProvider.fetchFingerprint().timeout(10, TimeUnit.SECONDS).blockingGet()
        assertTrue(dfp.isNotEmpty())
        PingbackManager2.setAccount("p42", "c7")
        PingbackManager2.channel = "chan"
        val end = System.currentTimeMillis() + 5_000
        while (PingbackManager2.buildParams(0)["dfp"] != dfp && System.currentTimeMillis() < end) Thread.sleep(20)

        PingbackManager2.buildPingback(type = "20", map = mapOf("rseat" to "usersuc")).send()

        var got: List<Map<String, String>> = emptyList()
        val until = System.currentTimeMillis() + 15_000
        while (got.isEmpty() && System.currentTimeMillis() < until) {
            got = servers.https.pingbacksWith("rseat", "usersuc")
            Thread.sleep(50)
        }
        val pb = got.single()
        assertEquals("20", pb["t"])
        assertEquals("2_22_651", pb["p1"])
        assertEquals("p42", pb["pu"])
        assertEquals("c7", pb["colaid"])
        assertEquals("chan", pb["mkey"])
        assertEquals(dfp, pb["dfp"])
        assertEquals(32, pb["ce"]!!.length)
    }

    @Test
    fun fingerprintIsKeptAndServedAgainFromStorage() {
        val app = RuntimeEnvironment.getApplication()
        val first = FingerprintProvider.fetchFingerprint().timeout(10, TimeUnit.SECONDS).blockingGet()
        // A fresh read that skips memory finds the same value in settings.
        assertEquals(first, com.velreren.fingerprint.FingerPrintManager.getInstance().getFingerPrintFromStorage(app))
    }
}

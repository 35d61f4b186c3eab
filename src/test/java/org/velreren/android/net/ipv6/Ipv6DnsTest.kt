package org.velreren.android.net.ipv6

import android.Manifest
import android.app.Application
import android.content.Context
import android.telephony.TelephonyManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.velreren.android.ipv6.config.Ipv6ConfigManager
import org.velreren.android.ipv6.config.NetworkMonitor
import org.velreren.android.ipv6.config.PreferenceStorage
import org.velreren.android.ipv6.config.Requester
import java.io.IOException
import java.net.Inet6Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy

/**
 * The IPv6 DNS job: the config the config server sends is kept, applied on the next start, and then a host of its
 * domain list resolves IPv6 first on 4G; once IPv6 connects to that host fail above the config's fail rate, the
 * resolver's order (IPv4 first) comes back. `dual.example` resolves to both loopbacks (stubs/hosts).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class Ipv6DnsTest {

    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val host = "dual.example"
    private val configJson = """{"code":0,"content":{"ipv6":{"ipv6":1,"ipv6_conn_timeout":1500,"ipv6_fail_rate":0.5,""" +
        """"ipv6_domains":["$host"],"upstamp":7}}}"""
    private val configServer = Requester { _, callback -> callback.onSuccess(configJson) }

    @Before
    fun onLte() {
        newProcess()
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE)
    }

    /** The config and network singletons live per process; a new start begins without them. */
    @After
    fun newProcess() {
        for (c in listOf(Ipv6ConfigManager::class.java, NetworkMonitor::class.java)) {
            c.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
    }

    private fun families(list: List<InetAddress>) = list.map { if (it is Inet6Address) "v6" else "v4" }

    @Test
    fun listedHostGoesIpv6FirstOnceTheFetchedConfigIsApplied() {
        val first = Ipv6Dns(app, PreferenceStorage(app), configServer, null)
        assertEquals(listOf("v4", "v6"), families(first.lookup(host)))
        first.refresh()
        val prefs = app.getSharedPreferences("default", Context.MODE_PRIVATE)
        val deadline = System.currentTimeMillis() + 5000
        while (prefs.getString("key_network_configuration_info", "").isNullOrEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
        }
        // only kept so far: this start still sorts IPv4 first
        assertEquals(listOf("v4", "v6"), families(first.lookup(host)))

        newProcess()
        val dns = Ipv6Dns(app, PreferenceStorage(app), configServer, null)
        assertEquals(1500, dns.dnsMode)
        val sorted = dns.lookup(host)
        assertEquals(listOf("v6", "v4"), families(sorted))

        // 3 of 3 IPv6 connects fail: above the 0.5 fail rate, the host is no longer sent IPv6 first
        val v6 = InetSocketAddress(sorted[0], 443)
        repeat(3) { dns.listener.connectFailed(null, v6, Proxy.NO_PROXY, null, IOException("refused")) }
        assertEquals(listOf("v4", "v6"), families(dns.lookup(host)))
    }
}

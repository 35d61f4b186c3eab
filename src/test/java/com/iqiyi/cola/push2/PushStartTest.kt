/*
 * Runs PushInitializer.initPush on different device setups and checks which channel KPush ends up
 * with and what token report PushRoutes receives. setUp registers the channel receivers and the
 * app's PushMessageReceiver by action. It also initialises DeviceInfo, whose base id must come
 * back as the report's device_id. Each test picks its ROM by overriding a system property or
 * installing a package before initPush, and tearDown resets the overridden properties so the next
 * test starts from a plain ROM. Reports come back asynchronously, so the helpers poll with time
 * limits.
 */
package com.iqiyi.cola.push2

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.os.Looper
import com.huawei.android.pushagent.PushReceiver
import com.iqiyi.cola.pushsdk.PushMessageReceiver
import com.iqiyi.hwpush.receiver.HwPushMessageReceiver
import com.iqiyi.mipush.receiver.MiPushMessageReceiver
import com.iqiyi.net.DeviceInfo
import com.iqiyi.push.KPush
import com.iqiyi.pushservice.PushType
import com.iqiyi.pushsdk.PushPreferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemProperties
import standin.PushRoutes
import standin.StandInServers

/**
 * The push start job: PushInitializer.initPush -> PushSdkManager.init -> startPush picks the vendor channel by
 * ROM (PushSdkUtils), registers with the vendor stand-in, and the token the vendor hands the channel's receiver
 * goes through the app's UniPushMessageReceiver to the push service stand-in on push.example.
 * The receivers are registered here with the filters the manifest gives them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PushStartTest {

    @get:Rule
    val servers = StandInServers()

    private lateinit var push: PushRoutes
    private val app: Application get() = RuntimeEnvironment.getApplication()

    private fun register(receiver: BroadcastReceiver, vararg actions: String) {
        // One filter holds all the given actions for the receiver.
        val filter = IntentFilter()
        actions.forEach { filter.addAction(it) }
        app.registerReceiver(receiver, filter)
    }

    @Before
    fun setUp() {
        push = PushRoutes().install(servers.http)
        register(MiPushMessageReceiver(), com.xiaomi.mipush.sdk.PushMessageReceiver.ACTION)
        register(HwPushMessageReceiver(), PushReceiver.ACTION_TOKEN, PushReceiver.ACTION_MESSAGE, PushReceiver.ACTION_EVENT)
        register(PushMessageReceiver(), "com.iqiyi.pushsdk.PUSH_MSG", "com.iqiyi.pushsdk.PUSH_MSG.notification_arrived",
                "com.iqiyi.pushsdk.PUSH_MSG.notification_click", "com.iqiyi.pushsdk.TOKEN_MSG")
        DeviceInfo.init(app, "test", "1.3.1")
    }

    @After
    fun tearDown() {
        ShadowSystemProperties.reset()
    }

    /**
     * Polls for up to 15 seconds, idling the main looper each round so posted receiver work runs,
     * and returns the first report whose field is non-empty. On timeout it fails, listing every
     * report seen.
     */
    private fun awaitReport(field: String): Map<String, String> {
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            push.tokenReports.firstOrNull { !it[field].isNullOrEmpty() }?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("no $field token reported; reports: ${push.tokenReports}")
    }

    /**
     * Polls the preference for up to 5 seconds and returns null on timeout, so the caller's
     * assertEquals shows the mismatch.
     */
    private fun awaitPref(context: Context, key: String): String? {
        val end = System.currentTimeMillis() + 5_000
        while (System.currentTimeMillis() < end) {
            val v = PushPreferences.getString(context, key, "")
            if (!v.isNullOrEmpty()) return v
            Thread.sleep(50)
        }
        return null
    }

    @Test
    fun plainRomStartsXiaomiAndReportsItsRegId() {
        PushInitializer.initPush(app, "1.3.1")

        val report = awaitReport("xiaoMiPushUserID")
        // With no ROM marker set, MI_PUSH is the only channel started.
        assertEquals(listOf(PushType.MI_PUSH), KPush.INSTANCE.pushTypes)
        // The stored switch "4" matches the report's push_type; with push switched off it stays
        // empty.
        assertEquals("4", PushPreferences.getString(app, "PHONE_PUSH_SWITCH", ""))
        assertEquals("19", report["app_id"])
        assertEquals(DeviceInfo.getBaseIqid(), report["device_id"])
        assertEquals("4", report["push_type"])
        // once the service accepts it, the token is kept under its channel field
        assertEquals(report["xiaoMiPushUserID"], awaitPref(app, "xiaoMiPushUserID"))
    }

    @Test
    fun emuiRomStartsHuaweiAndReportsItsToken() {
        // Set before initPush so the channel choice sees it; tearDown undoes it.
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_8.0.0")

        PushInitializer.initPush(app, "1.3.1")

        val report = awaitReport("huaweiPushUserID")
        assertEquals(listOf(PushType.HW_PUSH), KPush.INSTANCE.pushTypes)
        assertEquals("5", report["push_type"])
        // The routes keep the reported token under app id, device id and field, so it can be
        // looked up afterwards.
        assertNotNull(push.token("19", DeviceInfo.getBaseIqid(), "huaweiPushUserID"))
    }

    @Test
    fun colorOsRomStartsOppoAndReportsItsRegId() {
        // In this test, the com.coloros.mcs package on the package manager is what marks this ROM.
        val pkg = android.content.pm.PackageInfo().apply { packageName = "com.coloros.mcs" }
        shadowOf(app.packageManager).installPackage(pkg)

        PushInitializer.initPush(app, "1.3.1")

        val report = awaitReport("oppoPushUserID")
        assertEquals(listOf(PushType.OP_PUSH), KPush.INSTANCE.pushTypes)
        assertEquals("6", report["push_type"])
    }

    @Test
    fun pushSwitchedOffStartsNoChannelAndReportsNothing() {
        PushPreferences.putString(app, "KEY_SETTING_PUSH_MSG_OFF", "1")

        PushInitializer.initPush(app, "1.3.1")

        // With nothing to wait for, the test idles and sleeps a fixed 2 seconds. A stray report
        // would have time to arrive before the test asserts that none did.
        val end = System.currentTimeMillis() + 2_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        assertEquals(emptyList<Map<String, String>>(), push.tokenReports)
        assertEquals("", PushPreferences.getString(app, "PHONE_PUSH_SWITCH", ""))
    }
}

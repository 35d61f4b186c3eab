package com.iqiyi.offlinepush

import android.app.Application
import android.os.Looper
import com.iqiyi.hcim.client.ImSdk
import com.iqiyi.push.KPush
import com.iqiyi.push.sign.MessageHasher
import com.iqiyi.pushservice.PushConfig
import com.iqiyi.pushservice.PushType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild
import standin.KeplerRoutes
import standin.PushRoutes
import standin.StandInServers

/**
 * Offline push as its SDK entry runs it (the app itself names no offline_push_host and never starts it):
 * OfflinePushManager.startOfflineMsgPush negotiates the channel with the Kepler stand-in, starts that vendor, and
 * the vendor's token, handed by MiPushMessageReceiver to KOfflinePushReceiver, is uploaded to Kepler.
 * The receivers come from the manifest.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OfflinePushTest {

    @get:Rule
    val servers = StandInServers()

    @Test
    fun aXiaomiPhoneGetsTheXiaomiChannelAndItsTokenIsUploaded() {
        val app: Application = RuntimeEnvironment.getApplication()
        val kepler = KeplerRoutes().install(servers.http)
        kepler.appKeys["1"] = "kepler-secret"
        PushRoutes().install(servers.http)
        ShadowBuild.setBrand("Xiaomi")
        // the vendor credentials, as PushTaskManager sets them from the app's push config
        PushType.MI_PUSH.setId("mi-app-id")
        PushType.MI_PUSH.setKey("mi-app-key")
        // the IM SDK's config names the device and the Kepler host the receiver uploads later tokens to
        ImSdk.INSTANCE.config.setUniqueId("device-7").setProperties(mapOf("offline_push_host" to "kepler.example"))
        val config = PushConfig.PushConfigBuilder(app).setType(19).setKey("1.3.1").setValue(1)
                .setSecret("kepler-secret").build()
        KPush.INSTANCE.init(app, config) // the push SDK is up (PushSdkManager.init), so its HTTP client is ready

        OfflinePushManager.getInstance().startOfflineMsgPush(app, config, "kepler.example", "device-7",
                listOf(PushType.MI_PUSH, PushType.HW_PUSH))

        val device = MessageHasher.hash("device-7")
        val end = System.currentTimeMillis() + 15_000
        while (kepler.device("1", device)?.get("push_token") == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        val record = kepler.device("1", device) ?: throw AssertionError("Kepler never heard of the device")
        assertEquals("2", record["channel"]) // the Xiaomi bit of the offered mask (Xiaomi | Huawei)
        assertEquals(PushType.MI_PUSH, OfflinePushManager.getInstance().channel)
        assertEquals("2", record["push_type"])
        assertFalse(record["push_token"].isNullOrEmpty())
        assertEquals("19", record["platform"])
        assertEquals("1.3.1", record["app_version"])
    }
}

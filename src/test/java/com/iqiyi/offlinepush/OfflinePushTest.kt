package com.iqiyi.offlinepush

import com.iqiyi.cola.host.LauncherUser
import com.iqiyi.cola.host.ShadowServiceBinding
import com.iqiyi.cola.host.waitFor
import com.iqiyi.net.DeviceInfo
import com.iqiyi.push.sign.MessageHasher
import com.iqiyi.pushservice.PushType
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowBuild

/**
 * Offline push on a Xiaomi phone after an SMS sign-in from the launcher: the push start MainActivity runs once signed
 * in (PushInitializer) negotiates the offline channel with the push host's Kepler service among the vendor channels
 * it started, the Xiaomi stand-in registers the phone, and its token, handed by MiPushMessageReceiver to
 * KOfflinePushReceiver (both from the manifest), is uploaded there.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowServiceBinding::class])
@LazyApplication(LazyApplication.LazyLoad.ON)
class OfflinePushTest {

    @get:Rule
    val user = LauncherUser()

    @Test
    fun aXiaomiPhoneGetsTheXiaomiChannelAndItsTokenIsUploaded() {
        val kepler = user.servers.kepler
        kepler.appKeys["19"] = "YOUR_SIGN_KEY" // the push service knows the app (19) by the sign key it was given
        ShadowBuild.setBrand("Xiaomi")

        user.signIn("13900139301")

        val device = MessageHasher.hash(DeviceInfo.getBaseIqid())
        waitFor("the token at Kepler") { kepler.device("19", device)?.get("push_token") != null }
        val record = kepler.device("19", device)!!
        assertEquals("2", record["channel"]) // Xiaomi, the channel the push start chose on this phone
        assertEquals(PushType.MI_PUSH, OfflinePushManager.getInstance().channel)
        assertEquals("2", record["push_type"])
        assertEquals("3", record["platform"])
        assertEquals("1.3.1", record["app_version"])
    }
}

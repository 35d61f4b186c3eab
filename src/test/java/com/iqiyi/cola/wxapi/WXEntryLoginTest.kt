package com.iqiyi.cola.wxapi

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.support.v4.content.LocalBroadcastManager
import android.widget.TextView
import com.iqiyi.passport.res.PassportResources
import com.iqiyi.cola.passport.base.PassportCallbackProxy
import com.iqiyi.cola.passport.base.PassportDeviceInfo
import com.iqiyi.cola.passport.base.PassportHostImpl
import com.iqiyi.cola.passport.base.PassportPageNavigator
import com.iqiyi.cola.passport.base.PassportThemeConfig
import com.iqiyi.passport.api.PassportClient
import com.iqiyi.passportsdk.iface.PassportConfig
import com.iqiyi.passportsdk.network.PBHttpProxy
import com.tencent.mm.opensdk.modelbase.BaseResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import org.velreren.video.module.PassportAutoRegister
import standin.PassportStandIn
import standin.StandInServers
import com.iqiyi.cola.host.wechatAnswer

/**
 * WeChat sign-in as WeChat answers the app: the auth response reaches WXEntryActivity (WXLoginActivity's flow),
 * whose code goes to the passport's weixin_callback; the WeChat user is signed in and the activity finishes
 * with the success broadcast. A cancelled auth sends nothing and closes.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WXEntryLoginTest {

    @get:Rule
    val servers = StandInServers()

    /**
     * Assigned in initSdk before every test and used in both tests for codes and account lookups.
     */
    private lateinit var passport: PassportStandIn
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun initSdk() {
        passport = PassportStandIn.install(servers.https)
        PassportAutoRegister.registerPassportModule(app, app.packageName)
        val config = PassportConfig.Builder()
            .setCallbackHandler(PassportDeviceInfo())
            .setAccountHandler(PBHttpProxy())
            .setNetworkHandler(PassportPageNavigator())
            .setStorageHandler(PassportHostImpl())
            .setLoginHandler(PassportThemeConfig())
            .build()
        // Initialised after the module is registered, with the same handler set the app's start
        // uses.
        PassportClient.init(app, config, PassportCallbackProxy, app.packageName)
    }

    @Test
    fun approvedCodeSignsTheWechatUserIn() {
        // Set on the main thread by the receiver, and read by the loop below on the same thread
        // between idles.
        var success = false
        // Registered before the activity exists, so a broadcast sent during setup is not missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                success = true
            }
        }, IntentFilter("IPassportAction.BroadCast.WX_LOGIN_SUCCESS"))

        val activity = Robolectric.buildActivity(WXEntryActivity::class.java,
            wechatAnswer(passport.weixinCode("wx-open-1"))).setup().get()

        // A wall-clock deadline of 15 seconds, since the callback runs on network threads the
        // looper idle does not wait for.
        val end = System.currentTimeMillis() + 15_000
        while (!success && System.currentTimeMillis() < end) {
            // Runs posted main-thread work, such as the broadcast delivery; the sleep gives the
            // network threads time between passes.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue("no WX_LOGIN_SUCCESS", success)
        val account = passport.weixinAccount("wx-open-1")
        assertNotNull(account)
        assertTrue(PassportClient.isLoggedIn())
        assertEquals(account!!.uid, PassportClient.getUserInfo().loginResponse.getUid())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun cancelledAuthSendsNothingAndCloses() {
        // No code and ERR_USER_CANCEL: the answer WeChat gives when the user backs out.
        val activity = Robolectric.buildActivity(WXEntryActivity::class.java,
            wechatAnswer(null, BaseResp.ErrCode.ERR_USER_CANCEL)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(activity.isFinishing)
        // The toast uses the passport's own layout, so its text is read from that layout's message
        // view.
        val toast = ShadowToast.getLatestToast().view!!.findViewById<TextView>(PassportResources.Id.message)
        assertEquals(app.getString(org.velreren.android.video.ui.account.R.string.psdk_auth_canc), toast.text.toString())
        // No account exists for the open id, so nothing was sent to the callback.
        assertNull(passport.weixinAccount("wx-open-1"))
    }
}

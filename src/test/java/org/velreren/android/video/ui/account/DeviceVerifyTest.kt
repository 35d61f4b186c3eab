package org.velreren.android.video.ui.account

import android.app.Application
import android.content.Intent
import com.iqiyi.cola.host.PassportUi
import com.iqiyi.cola.host.waitFor
import com.iqiyi.cola.host.wechatAnswer
import com.iqiyi.cola.wxapi.WXEntryActivity
import com.iqiyi.passport.api.PassportClient
import com.iqiyi.passportsdk.thirdparty.ThirdPartyVerifyView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.StandInServers

/**
 * Device check on sign-in: a WeChat sign-in that the passport stand-in answers "verify this device" (P00803, the
 * account guards its sign-ins by mail) opens PhoneAccountActivity's H5 device check (action 29, VERIFY_DEVICE_H5),
 * which loads the verify-by-mail page with the stand-in's verify token and the account's address; the page's
 * RESULT_OK (its JS bridge) closes the screen with result 1000, and the next sign-in from this device goes through.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeviceVerifyTest {

    @get:Rule(order = 0)
    val servers = StandInServers()

    @get:Rule(order = 1)
    val ui = PassportUi(servers)

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun signInFromANewDeviceGoesThroughTheMailCheck() {
        ui.passport.guardByMail("wx-open-7", "kite@mail.example")
        Robolectric.buildActivity(WXEntryActivity::class.java, wechatAnswer(ui.passport.weixinCode("wx-open-7"))).setup()

        var started: Intent? = null
        waitFor("the device check screen") {
            if (started?.component?.className != PhoneAccountActivity::class.java.name) {
                started = shadowOf(app).nextStartedActivity
            }
            started?.component?.className == PhoneAccountActivity::class.java.name
        }
        assertEquals(29, started!!.getIntExtra("actionid", -1))
        assertFalse(PassportClient.isLoggedIn())

        val controller = Robolectric.buildActivity(PhoneAccountActivity::class.java, started).setup()
        val page = controller.get()
        val web = findVerifyView(page.window.decorView)
        assertNotNull("no H5 device check", web)
        val url = shadowOf(web).lastLoadedUrl
        val token = ui.passport.deviceVerifyTokens.keys.single()
        assertTrue(url, url.startsWith("https://m.videoportal.example/m5/security/verifyMail.html"))
        assertTrue(url, url.contains("token=$token") && url.contains("email=kite@mail.example"))

        // the mail's link confirms the device at the server; the page then reports it through its JS bridge
        assertTrue(ui.passport.confirmDevice(token))
        val bridge = shadowOf(web).getJavascriptInterface("JSSDK")
        bridge.javaClass.getDeclaredMethod("onResult", String::class.java).apply { isAccessible = true }
            .invoke(bridge, "{\"result\":\"RESULT_OK\"}")
        waitFor("the screen to close") { page.isFinishing }
        assertEquals(1000, shadowOf(page).resultCode)

        Robolectric.buildActivity(WXEntryActivity::class.java, wechatAnswer(ui.passport.weixinCode("wx-open-7"))).setup()
        waitFor("the WeChat sign-in") { PassportClient.isLoggedIn() }
        assertEquals(ui.passport.weixinAccount("wx-open-7")!!.uid, PassportClient.getUserInfo().loginResponse.getUid())
    }

    private fun findVerifyView(v: android.view.View): ThirdPartyVerifyView? {
        if (v is ThirdPartyVerifyView) return v
        if (v is android.view.ViewGroup) for (i in 0 until v.childCount) findVerifyView(v.getChildAt(i))?.let { return it }
        return null
    }
}

package org.velreren.android.video.ui.account.lite

import android.app.Application
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.support.v4.app.DialogFragment
import android.widget.TextView
import com.iqiyi.cola.host.PassportUi
import com.iqiyi.cola.host.waitFor
import com.iqiyi.cola.host.wechatAnswer
import com.iqiyi.cola.wxapi.WXEntryActivity
import com.iqiyi.passport.api.PassportClient
import com.iqiyi.passport.res.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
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
 * Re-login with the last third-party account: after a WeChat sign-in (WeChat's answer to WXEntryActivity, the
 * passport's weixin_callback) and a log out, LiteAccountActivity.start opens the re-SNS dialog, which names the last
 * account and offers WeChat again (WeChat installed) instead of the SMS dialog.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LiteReSnsTest {

    @get:Rule(order = 0)
    val servers = StandInServers()

    @get:Rule(order = 1)
    val ui = PassportUi(servers)

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun afterAWechatSignInAndLogOutTheHalfScreenOffersWechatAgain() {
        Robolectric.buildActivity(WXEntryActivity::class.java, wechatAnswer(ui.passport.weixinCode("wx-open-7"))).setup()
        waitFor("the WeChat sign-in") { PassportClient.isLoggedIn() }
        val lastName = PassportClient.getUserInfo().lastUname
        PassportClient.logout()
        waitFor("the log out") { !PassportClient.isLoggedIn() }
        // WeChat on the phone (after its answer above, which the SDK takes without checking the app's signature)
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            applicationInfo = ApplicationInfo().apply { packageName = "com.tencent.mm" }
        })

        val lite = ui.launchLite(1)

        val resns = lite.supportFragmentManager.findFragmentByTag("LiteReSnsLoginUI") as DialogFragment?
        assertNotNull("no re-login dialog", resns)
        assertTrue(resns!!.isAdded)
        assertNull("the SMS dialog opened instead", lite.supportFragmentManager.findFragmentByTag("LiteSmsLoginUI"))
        val view = resns.dialog!!.window!!.decorView
        assertEquals(app.getString(R.string.psdk_resns_wx), view.findViewById<TextView>(R.id.tv_submit).text.toString())
        assertEquals(lastName, view.findViewById<TextView>(R.id.tv_relogin_name).text.toString())
        assertTrue(lastName.isNotEmpty())
    }
}

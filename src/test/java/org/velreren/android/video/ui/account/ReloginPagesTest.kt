package org.velreren.android.video.ui.account

import android.Manifest
import android.app.Application
import android.os.Looper
import android.telephony.TelephonyManager
import android.widget.EditText
import android.widget.TextView
import com.iqiyi.cola.host.PassportUi
import com.iqiyi.cola.host.waitFor
import com.iqiyi.cola.host.wechatAnswer
import com.iqiyi.cola.wxapi.WXEntryActivity
import com.iqiyi.passport.cache.PreferenceUtils
import com.iqiyi.passport.api.PassportClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.StandInServers
import java.time.Duration

/**
 * Signing in again from PhoneAccountActivity with nobody signed in. After a WeChat sign-in and a log out, the
 * account screen's default route (routeByLoginState) opens the re-SNS page (LOGIN_RESNS): it stays open, shows the
 * last account's name and offers WeChat again, whose tap asks WeChat (not installed here: its toast). The
 * third-party entry (action 4, onThirdPartyClick) with no carrier one-key login goes to the register page; with the
 * carrier switches on and a carrier SIM whose number prefetch fails, it goes there too, and a second try on the same
 * screen after the first one's timer ended (as a failed WeChat or QQ login makes) again leaves the loading view for a page.
 * After an SMS sign-in and a log out, the account screen opens the SMS re-login page (LOGIN_RESMS) with the
 * masked number (its area code kept across the log out), and the code texted to it signs the account in again.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ReloginPagesTest {

    @get:Rule(order = 0)
    val servers = StandInServers()

    @get:Rule(order = 1)
    val ui = PassportUi(servers)

    private val app get() = RuntimeEnvironment.getApplication()

    /** The text of the last toast (the passport's toasts carry it in their own view). */

    @Test
    fun afterAWechatSignInTheAccountScreenOffersWechatAgain() {
        Robolectric.buildActivity(WXEntryActivity::class.java, wechatAnswer(ui.passport.weixinCode("wx-open-5"))).setup()
        waitFor("the WeChat sign-in") { PassportClient.isLoggedIn() }
        val account = ui.passport.weixinAccount("wx-open-5")!!
        PassportClient.logout()
        waitFor("the log out") { !PassportClient.isLoggedIn() }
        while (shadowOf(app).nextStartedActivity != null) { /* screens the sign-in started */ }

        val page = ui.launch(1)
        assertEquals(AccountPage.LOGIN_RESNS.ordinal, page.currentPage)
        assertFalse("the re-login page closed at once", page.isFinishing)
        assertEquals(account.nickname, page.findViewById<TextView>(AccountResources.id.tv_relogin_name).text.toString())
        assertEquals(app.getString(R.string.psdk_resns_wx), page.findViewById<TextView>(AccountResources.id.tv_submit).text.toString())

        page.findViewById<android.view.View>(AccountResources.id.rl_submit).performClick()
        waitFor("WeChat asked") { ui.toastText() == app.getString(R.string.psdk_weixin_dialog_msg_no_weixin_app) }
        assertFalse(PassportClient.isLoggedIn())
    }

    @Test
    fun thirdPartyEntryWithoutOneKeyLoginOpensRegister() {
        val page = ui.launch(4)
        waitFor("the register page") { page.currentPage == AccountPage.REGISTER.ordinal }
        assertFalse(page.isFinishing)
    }

    @Test
    fun aSecondCarrierTryOnTheSameScreenStillOpensAPage() {
        listOf("MOBILE_LOGIN_OPEN", "CMCC_OPEN").forEach { PreferenceUtils.saveBoolean(it, true, "com.iqiyi.passportsdk.SharedPreferences") }
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimOperator("46000")
        val page = ui.launch(4)
        waitFor("the register page") { page.currentPage == AccountPage.REGISTER.ordinal }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        page.onThirdPartyClick(false)
        val loading = page.findViewById<android.view.View>(AccountResources.id.pr_on_loading)
        waitFor("a login page after the second try") { loading.visibility == android.view.View.GONE && page.currentPage != AccountPage.REGISTER.ordinal }
    }

    @Test
    fun afterAnSmsSignInTheAccountScreenOffersSmsReLogin() {
        val sms = ui.launch(10)
        sms.findViewById<EditText>(AccountResources.id.et_phone).setText("13900139071")
        ui.passport.addAccount("86", "13900139071", "pw-1")
        sms.findViewById<TextView>(AccountResources.id.tv_submit).performClick()
        typeCode(sms, "13900139071")
        waitFor("the SMS sign-in") { PassportClient.isLoggedIn() }
        PassportClient.logout()
        waitFor("the log out") { !PassportClient.isLoggedIn() }
        while (shadowOf(app).nextStartedActivity != null) { /* screens the sign-in started */ }

        val page = ui.launch(1)
        assertEquals(AccountPage.LOGIN_RESMS.ordinal, page.currentPage)
        assertFalse("the re-login page closed at once", page.isFinishing)
        assertEquals("+86 139****9071", page.findViewById<TextView>(AccountResources.id.tv_relogin_name).text.toString())
        page.findViewById<TextView>(AccountResources.id.tv_submit).performClick()
        typeCode(page, "13900139071")
        assertFalse("the re-login page closed while the user typed", page.isFinishing)
        waitFor("the SMS re-login") { PassportClient.isLoggedIn() }
        assertEquals(ui.passport.accountsByPhone["86:13900139071"]!!.uid, PassportClient.getUserInfo().loginResponse.getUid())
    }

    private fun typeCode(page: PhoneAccountActivity, phone: String) {
        val before = ui.passport.outbox.size
        waitFor("the code texted") { ui.passport.outbox.size > before && ui.passport.lastCodeFor("86", phone) != null }
        val code = ui.passport.lastCodeFor("86", phone)!!
        waitFor("the code page") { page.findViewById<EditText>(R.id.enter_pwd_block6)?.isShown == true }
        val boxes = listOf(R.id.enter_pwd_block1, R.id.enter_pwd_block2, R.id.enter_pwd_block3,
            R.id.enter_pwd_block4, R.id.enter_pwd_block5, R.id.enter_pwd_block6)
        code.forEachIndexed { i, digit -> page.findViewById<EditText>(boxes[i]).setText(digit.toString()) }
    }
}

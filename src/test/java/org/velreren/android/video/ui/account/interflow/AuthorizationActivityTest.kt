package org.velreren.android.video.ui.account.interflow

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.iqiyi.cola.R
import com.iqiyi.cola.host.PassportUi
import com.iqiyi.cola.host.waitFor
import com.iqiyi.passportsdk.login.AuthorizationCall
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import org.velreren.android.video.ui.account.PhoneAccountActivity
import standin.StandInServers

/**
 * AuthorizationActivity, the signed-in user authorizing another party: a third party (AuthorizationCall type 4)
 * gets an open-API access token for the user (authorize with the user's uid and live auth cookie at the stand-in),
 * returned as the page's result; a second authorization within the token's lifetime returns the stored token
 * without asking the server again. The passport deep link /login?cburl= of a signed-in user opens the page for that
 * web page (type 1); confirmed, the module logs in with the account's token and the account page opens the web page.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AuthorizationActivityTest {

    @get:Rule(order = 0)
    val servers = StandInServers()

    @get:Rule(order = 1)
    val ui = PassportUi(servers)

    private val app get() = RuntimeEnvironment.getApplication()

    private fun open(call: AuthorizationCall): AuthorizationActivity {
        val intent = Intent(app, AuthorizationActivity::class.java).putExtra("INTENT_LOGINCALL", call)
        val page = Robolectric.buildActivity(AuthorizationActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return page
    }

    private fun thirdParty() = AuthorizationCall().apply { type = 4; name = "Lucky Draw" }

    @Test
    fun aThirdPartyGetsAnAccessTokenForTheSignedInUser() {
        val account = ui.signIn("13900139081")
        val page = open(thirdParty())
        assertEquals("Lucky Draw", page.findViewById<TextView>(R.id.tv_authorization_name).text.toString())

        page.findViewById<View>(R.id.tv_authorization_ok).performClick()
        waitFor("the token") { page.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        val token = shadowOf(page).resultIntent.getStringExtra("token")
        assertEquals("the token stands for the signed-in user", account.uid, ui.passport.accessTokens[token])
        assertEquals(app.getString(R.string.psdk_auth_ok),
                ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.message)?.text?.toString())

        // Within the token's lifetime the stored token answers at once; the server hands out no other.
        val again = open(thirdParty())
        again.findViewById<View>(R.id.tv_authorization_ok).performClick()
        waitFor("the second answer") { again.isFinishing }
        assertEquals(token, shadowOf(again).resultIntent.getStringExtra("token"))
        assertEquals(1, ui.passport.accessTokens.size)
    }

    @Test
    fun theLoginDeepLinkOfASignedInUserAsksToAuthorizeTheWebPage() {
        ui.signIn("13900139082")
        val link = Intent(app, PhoneAccountActivity::class.java)
                .setData(Uri.parse("iqiyi://passport/login?cburl=" + Uri.encode("https://h5.example/gift.html")))
        val account = Robolectric.buildActivity(PhoneAccountActivity::class.java, link).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(account).nextStartedActivityForResult
        assertEquals(AuthorizationActivity::class.java.name, started.intent.component!!.className)

        val page = Robolectric.buildActivity(AuthorizationActivity::class.java, started.intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(page.isFinishing)
        assertEquals(app.getString(R.string.psdk_login_authorization_phoneweb),
                page.findViewById<TextView>(R.id.tv_authorization_name).text.toString())

        page.findViewById<View>(R.id.tv_authorization_cancel).performClick()
        assertTrue(page.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).resultCode)
    }

    @Test
    fun confirmingTheWebPageOpensItSignedIn() {
        org.velreren.context.QyContext.appContext = app // the app-wide context a former test's app may still hold
        ui.signIn("13900139083")
        val cburl = "https://h5.example/gift.html"
        val link = Intent(app, PhoneAccountActivity::class.java).setData(Uri.parse("iqiyi://passport/login?cburl=" + Uri.encode(cburl)))
        val account = Robolectric.buildActivity(PhoneAccountActivity::class.java, link).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(account).nextStartedActivityForResult
        val page = Robolectric.buildActivity(AuthorizationActivity::class.java, started.intent).setup().get()

        page.findViewById<View>(R.id.tv_authorization_ok).performClick()
        waitFor("the authorization") { page.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        assertEquals(app.getString(R.string.psdk_auth_ok),
                ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.message)?.text?.toString())
        while (shadowOf(app).nextStartedActivity != null) Unit // the screens started so far
        shadowOf(account).receiveResult(started.intent, Activity.RESULT_OK, null)
        assertEquals(cburl, shadowOf(app).nextStartedActivity.getStringExtra("url"))
        assertTrue(account.isFinishing)
    }
}

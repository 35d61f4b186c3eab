/*
 * This test drives PWebViewActivity as the slide check opens it. openSlideCheck starts the check
 * from a plain caller activity and builds the page from the intent recorded for that result.
 * pageAnswers then imitates the web page by calling the bridge object the page registered under
 * "JSSDK". The numbers passed to startSlideVerify come back out three ways: request code 7 as the
 * result request code, token tk-9 in the loaded URL, and type 5 in the result extras. Each answer,
 * and the title bar's back button, is checked for how the page finishes.
 */
package org.velreren.android.video.ui.account.inspection

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.webkit.WebView
import android.widget.TextView
import com.iqiyi.cola.R
import com.iqiyi.cola.host.PassportUi
import com.iqiyi.cola.host.find
import com.iqiyi.passport.ui.LoginUiHelper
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
 * The passport's web page (PWebViewActivity) as the slide check opens it (LoginUiHelper.startSlideVerify): it loads
 * the verify center's slide page for the check's token under the check's title; the page's JSSDK bridge answer
 * RESULT_OK closes it with the new token and the request type for the caller, any other answer closes it cancelled.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PWebViewActivityTest {

    /**
     * Outer rule, so the servers are up before the UI helper is built.
     */
    @get:Rule(order = 0)
    val servers = StandInServers()

    @get:Rule(order = 1)
    val ui = PassportUi(servers)

    private val app get() = RuntimeEnvironment.getApplication()

    private fun openSlideCheck(): PWebViewActivity {
        // A bare caller activity is used so that its started-for-result intents can be read from
        // its shadow.
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        LoginUiHelper.startSlideVerify(caller, null, 7, "tk-9", 5)
        val started = shadowOf(caller).nextStartedActivityForResult
        assertEquals(7, started.requestCode)
        val page = Robolectric.buildActivity(PWebViewActivity::class.java, started.intent).setup().get()
        // Runs the posted work so the first load has happened before the test reads the page.
        shadowOf(Looper.getMainLooper()).idle()
        return page
    }

    /** What the web page does when done: window.JSSDK.onResult(json). */
    private fun pageAnswers(page: PWebViewActivity, json: String) {
        val web = page.findViewById<WebView>(R.id.jssdkWebview)
        // The WebView shadow keeps each object added with addJavascriptInterface under its name,
        // so the bridge can be fetched without running any script.
        val bridge = shadowOf(web).getJavascriptInterface("JSSDK")
        // The bridge's class cannot be named here, so onResult is found by reflection and made
        // accessible before it is called with the JSON string.
        bridge.javaClass.getDeclaredMethod("onResult", String::class.java).apply { isAccessible = true }.invoke(bridge, json)
        // Idles so any work the result posts, such as finishing the page, runs before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theSlideCheckPageLoadsAndHandsItsTokenBack() {
        val page = openSlideCheck()
        val web = page.findViewById<WebView>(R.id.jssdkWebview)
        assertEquals("https://security.video-portal.example/static/verifycenter/page/native-slide.html?token=tk-9",
                shadowOf(web).lastLoadedUrl)
        // Shows the check's title, the slide-to-secure text, somewhere in the window.
        assertNotNull(find(page.window.decorView, app.getString(R.string.psdk_slide_to_secure_detect)))

        // A RESULT_OK answer finishes the page with RESULT_OK, puts the answer's token "slid-1" in
        // the result, and carries the request type 5 through.
        pageAnswers(page, """{"result":"RESULT_OK","token":"slid-1"}""")
        assertTrue(page.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        assertEquals("slid-1", shadowOf(page).resultIntent.getStringExtra("token"))
        assertEquals(5, shadowOf(page).resultIntent.getIntExtra("inspect_request_type", 0))
    }

    @Test
    fun anyOtherAnswerClosesThePageCancelled() {
        val page = openSlideCheck()
        // Any result other than RESULT_OK, such as RESULT_FAIL, finishes the page as cancelled.
        pageAnswers(page, """{"result":"RESULT_FAIL"}""")
        assertTrue(page.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).resultCode)

        val page2 = openSlideCheck()
        assertFalse(page2.isFinishing)
        // The title bar's back image cancels the page the same way.
        page2.findViewById<psdk.view.PTB>(R.id.phoneTitleLayout).leftBackImgView.performClick()
        assertTrue(page2.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page2).resultCode)
    }
}

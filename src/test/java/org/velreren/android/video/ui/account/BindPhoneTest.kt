/*
 * Checks both bind paths through PhoneAccountActivity, using the same server and UI rules as the
 * other account tests. In the signed-in case, the test finds the ThirdPartyVerifyView in the
 * window and reads the URL it last loaded from its Robolectric shadow. It then calls the page's
 * JSSDK bridge method onResult by reflection, as the page's script would. In the signed-out case,
 * it types into the number and code fields and reads each refusal from the newest dialog's text,
 * walking that dialog's view tree.
 */
package org.velreren.android.video.ui.account

import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.iqiyi.cola.host.PassportUi
import com.iqiyi.cola.host.waitFor
import com.iqiyi.passport.api.UserInfoHelper
import com.iqiyi.passportsdk.thirdparty.ThirdPartyVerifyView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import standin.StandInServers

/**
 * Binding a phone from PhoneAccountActivity. Signed in (action 8, BIND_PHONE_H5): the bind page is the passport's
 * set-phone H5 for the signed-in session, and its outcome (the page's JS bridge) is told to the user. Signed out
 * (action 3, BIND_PHONE_NUMBER): the number and code forms refuse what they cannot send, each with its own message.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BindPhoneTest {

    @get:Rule(order = 0)
    val servers = StandInServers()

    @get:Rule(order = 1)
    val ui = PassportUi(servers)

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Depth-first search that returns the first view of the type, including the root itself, or
     * null when there is none.
     */
    private fun <T : View> findOf(v: View, type: Class<T>): T? {
        if (type.isInstance(v)) return type.cast(v)
        if (v is ViewGroup) for (i in 0 until v.childCount) findOf(v.getChildAt(i), type)?.let { return it }
        return null
    }

    /**
     * True when any TextView at or under v contains part.
     */
    private fun shows(v: View, part: String): Boolean =
        (v is TextView && v.text.toString().contains(part)) ||
            (v is ViewGroup && (0 until v.childCount).any { shows(v.getChildAt(it), part) })

    /**
     * Only the latest dialog is checked, and only while it is showing; with no dialog the answer
     * is false.
     */
    private fun dialogShows(part: String): Boolean =
        ShadowDialog.getLatestDialog()?.let { it.isShowing && shows(it.window!!.decorView, part) } == true

    /** The text of the last toast (the passport's toasts carry it in their own view). */

    @Test
    fun signedInBindPageIsTheSetPhonePageOfTheSession() {
        ui.signIn("13900139081")
        val page = ui.launch(8)

        val web = findOf(page.window.decorView, ThirdPartyVerifyView::class.java)
        assertNotNull("no bind page", web)
        val url = shadowOf(web).lastLoadedUrl
        val cookie = UserInfoHelper.getAuthCookie()
        assertTrue(url, url.startsWith("https://m.videoportal.example/m5/security/setPhone.html"))
        // The URL must end with the session's auth cookie, and the server must know that cookie,
        // so the page opens for the signed-in session.
        assertTrue(url, url.endsWith("authcookie=$cookie"))
        assertTrue(ui.passport.cookies.containsKey(cookie))

        val bridge = shadowOf(web).getJavascriptInterface("JSSDK")
        // getDeclaredMethod with isAccessible lets the test call onResult whatever its visibility,
        // passing the JSON the page would send.
        val onResult = bridge.javaClass.getDeclaredMethod("onResult", String::class.java).apply { isAccessible = true }
        onResult.invoke(bridge, "{\"result\":\"RESULT_OK\"}")
        waitFor("the bind outcome") { ui.toastText() != null }
        assertEquals(app.getString(R.string.psdk_phone_my_account_bind_success), ui.toastText())
        // RESULT_CANCEL replaces the success toast with the failure message.
        onResult.invoke(bridge, "{\"result\":\"RESULT_CANCEL\"}")
        waitFor("the failed bind") { ui.toastText() == app.getString(R.string.psdk_phone_my_account_bind_fail) }
    }

    @Test
    fun bindFormsRefuseEmptyAndMalformedEntries() {
        val page = ui.launch(3)
        waitFor("the number form") { page.findViewById<EditText>(AccountResources.id.et_phone)?.isShown == true }
        val phone = page.findViewById<EditText>(AccountResources.id.et_phone)
        val submit = page.findViewById<TextView>(AccountResources.id.tv_submit)

        // Submit stays disabled for an empty number and for a seven-digit one.
        phone.setText("")
        assertFalse("a code offered for no number", submit.isEnabled)
        phone.setText("1390013")
        assertFalse("a code offered for a short number", submit.isEnabled)

        // Eleven characters enable submit even with a letter among them, so this number reaches
        // the server, which refuses it and texts no code.
        phone.setText("1390013908x")
        assertTrue(submit.isEnabled)
        submit.performClick()
        waitFor("the server's refusal of the number") { dialogShows("手机号格式不正确") }
        assertNull(ui.passport.lastCodeFor("86", "1390013908x"))
        ShadowDialog.getLatestDialog().dismiss()

        phone.setText("13900139082")
        submit.performClick()
        waitFor("the code texted") { ui.passport.lastCodeFor("86", "13900139082") != null }
        val code = ui.passport.lastCodeFor("86", "13900139082")!!
        waitFor("the code form") { page.findViewById<EditText>(R.id.enter_pwd_block6)?.isShown == true }
        val boxes = listOf(R.id.enter_pwd_block1, R.id.enter_pwd_block2, R.id.enter_pwd_block3,
            R.id.enter_pwd_block4, R.id.enter_pwd_block5, R.id.enter_pwd_block6)
        // Each digit is shifted by one modulo 10, so 4 becomes 5 and 9 becomes 0, and every box
        // differs from the texted code.
        val wrong = code.map { ((it - '0' + 1) % 10).toString() }
        // No submit click follows: the refusal comes from filling all six boxes, and no token may
        // be verified.
        wrong.forEachIndexed { i, digit -> page.findViewById<EditText>(boxes[i]).setText(digit) }
        waitFor("the server's refusal of the code") { dialogShows("验证码错误") }
        assertTrue(ui.passport.verifiedTokens.isEmpty())
    }
}

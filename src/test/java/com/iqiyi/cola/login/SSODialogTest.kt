package com.iqiyi.cola.login

import android.app.Application
import android.content.pm.ActivityInfo
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.ViewIds
import com.iqiyi.cola.host.LauncherUser
import com.iqiyi.cola.host.ShadowServiceBinding
import com.iqiyi.cola.host.find
import com.iqiyi.cola.host.stays
import com.iqiyi.cola.host.waitFor
import com.iqiyi.cola.main.GameListFragment
import com.iqiyi.cola.main.MainActivity
import org.junit.Assert.assertEquals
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
import org.robolectric.annotation.experimental.LazyApplication
import org.velreren.android.video.ui.account.PhoneAccountActivity

/**
 * The "logged in elsewhere" alert as SSODialog.show starts it: it tells the user, and its button either sends
 * MainActivity the logout action (redirectToLogin) or just closes. From the launcher (the manifest's QYGameApp): a
 * session the server kicked (E01016 on the chat tab's next request; each answer shows the alert) gives one alert, whose 我知道了 leads to the login page;
 * backed out of that, the home's header welcomes, with 登录.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SSODialogTest {

    @get:Rule
    val user = LauncherUser()

    private fun show(redirectToLogin: Boolean): SSODialog {
        val app = RuntimeEnvironment.getApplication()
        SSODialog.show(app, redirectToLogin, false)
        val intent = shadowOf(app).nextStartedActivity
        val dialog = Robolectric.buildActivity(SSODialog::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return dialog
    }

    @Test
    fun redirectingDialogSendsMainTheLogoutAction() {
        val dialog = show(redirectToLogin = true)
        assertEquals(dialog.getString(R.string.str_sso_tips), dialog.findViewById<TextView>(ViewIds.Id.dialogTitle).text.toString())

        dialog.findViewById<TextView>(ViewIds.Id.dialogNeutralButton).performClick()

        val next = shadowOf(dialog).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertEquals("com.iqiyi.cola.main.MainActivity.ACTION_LOGOUT", next.action)
        assertTrue(dialog.isFinishing)
    }

    @Test
    fun otherDialogJustCloses() {
        val dialog = show(redirectToLogin = false)
        dialog.findViewById<TextView>(ViewIds.Id.dialogNeutralButton).performClick()
        assertNull(shadowOf(dialog).nextStartedActivity)
        assertTrue(dialog.isFinishing)
    }

    @Test
    @Config(application = QYGameApp::class, shadows = [ShadowServiceBinding::class])
    fun aSessionKickedElsewhereShowsOneAlertWhoseButtonLeadsToTheLoginPage() {
        val main = user.signIn("13900139203")
        // The account signs in on another phone: the server keeps that phone's session.
        user.servers.https.sessions.replaceAll { _, _ -> "another-phone" }
        user.tapTab("聊天")
        waitFor("the alert") { shadowOf(main).peekNextStartedActivity()?.component?.className == SSODialog::class.java.name }
        val dialog = user.open(main, SSODialog::class.java)
        // The alert's further starts, one for each E01016 answer, as Android hands them to the alert on top.
        var starts = 1
        waitFor("an alert start for each E01016 answer") {
            generateSequence { shadowOf(main).nextStartedActivity }.forEach {
                assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, main.packageManager.getActivityInfo(it.component!!, 0).launchMode)
                dialog.newIntent(it)
                starts++
            }
            starts == user.servers.https.kicked.get()
        }
        find(dialog.get().window.decorView, "我知道了")!!.performClick()
        user.back(dialog, shadowOf(dialog.get()).nextStartedActivity)
        val page = user.open(main, PhoneAccountActivity::class.java)
        // Backed out of it, the home's header welcomes, with 登录.
        page.get().onBackPressed()
        waitFor("the login page left") { page.get().isFinishing }
        user.back(page)
        waitFor("the header's 登录") {
            main.supportFragmentManager.fragments.filterIsInstance<GameListFragment>().singleOrNull()?.view?.let { find(it, "登录")?.isShown } == true
        }
        val title = main.supportFragmentManager.fragments.filterIsInstance<GameListFragment>().single().view!!.findViewById<View>(R.id.physical_header).findViewById<TextView>(R.id.title)
        stays("the title 欢迎来到可乐") { title.text.toString() == main.getString(R.string.welcome_to_cola) }
    }
}

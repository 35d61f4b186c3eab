package org.velreren.android.video.ui.account.dialog

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import com.iqiyi.cola.R
import com.iqiyi.cola.host.PassportUi
import com.iqiyi.cola.host.find
import com.iqiyi.passport.api.PassportClient
import com.iqiyi.passportsdk.model.PassportExBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowDialog
import org.velreren.android.video.ui.account.PhoneAccountActivity
import org.velreren.android.video.ui.account.lite.LiteAccountActivity
import standin.StandInServers

/**
 * GuideReLoginActivity, the re-login guide after the passport ended a sign-in: the SDK's message hook (as AuthChecker
 * posts an expired session: code A00001 and the server's message) opens it over the app; it shows the message, its
 * re-login button opens the half-screen login (action 1), and it closes with the dialog. Code "unknow" (the account
 * guard logged the user out) leads to the full account page (action 13); cancel only closes; no message shows nothing.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GuideReLoginActivityTest {

    @get:Rule(order = 0)
    val servers = StandInServers()

    @get:Rule(order = 1)
    val ui = PassportUi(servers)

    private val app get() = RuntimeEnvironment.getApplication()

    private fun shownDialog(): Dialog {
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowDialog.getLatestDialog()!!.also { assertTrue(it.isShowing) }
    }

    private fun tap(dialog: Dialog, text: String) {
        find(dialog.window!!.decorView, text)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun anExpiredSessionGuidesToTheHalfScreenLogin() {
        PassportClient.eventBus.showMessage("A00001", "Your sign-in has expired")
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(GuideReLoginActivity::class.java.name, intent.component!!.className)
        val guide = Robolectric.buildActivity(GuideReLoginActivity::class.java, intent).setup().get()

        val dialog = shownDialog()
        assertNotNull(find(dialog.window!!.decorView, "Your sign-in has expired"))
        tap(dialog, app.getString(R.string.psdk_logout_relogin))
        val next = shadowOf(guide).nextStartedActivity
        assertEquals(LiteAccountActivity::class.java.name, next.component!!.className)
        assertEquals(1, next.getIntExtra("actionid", 0))
        assertTrue(guide.isFinishing)
    }

    @Test
    fun theCodeChoosesTheLoginPageAndCancelOnlyCloses() {
        // The module's re-login action (226) from a screen shows the dialog on that screen.
        val screen = Robolectric.buildActivity(Activity::class.java).setup().get()
        val bean = PassportExBean.obtain(226)
        bean.context = screen
        bean.extras = Bundle().apply { putString("msg", "Logged out by the account guard"); putString("code", "unknow") }
        org.velreren.video.module.icommunication.ModuleManager.getInstance().passportModule.sendDataToModule(bean)
        tap(shownDialog(), app.getString(R.string.psdk_logout_relogin))
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(PhoneAccountActivity::class.java.name, next.component!!.className)
        assertEquals(13, next.getIntExtra("actionid", 0))

        val guide = Robolectric.buildActivity(GuideReLoginActivity::class.java,
                Intent(app, GuideReLoginActivity::class.java).putExtra("msg", "Signed out").putExtra("code", "A00001")).setup().get()
        tap(shownDialog(), app.getString(R.string.psdk_cancel))
        assertNull(shadowOf(guide).nextStartedActivity)
        assertTrue(guide.isFinishing)

        val empty = Robolectric.buildActivity(GuideReLoginActivity::class.java, Intent(app, GuideReLoginActivity::class.java)).setup().get()
        assertTrue(empty.isFinishing)
        GuideReLoginActivity.start(app, "", "A00001")
        assertNull(shadowOf(app).nextStartedActivity)
        assertFalse(screen.isFinishing)
    }
}

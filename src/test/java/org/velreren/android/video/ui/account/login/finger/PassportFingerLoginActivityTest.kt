package org.velreren.android.video.ui.account.login.finger

import android.app.Application
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.support.v4.content.LocalBroadcastManager
import com.iqiyi.cola.R
import com.iqiyi.cola.host.PassportUi
import com.iqiyi.cola.host.find
import com.iqiyi.passport.api.PassportClient
import com.iqiyi.passportsdk.thirdparty.keystore.FingerprintLoginHelper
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
import org.robolectric.shadows.ShadowDialog
import standin.StandInServers

/**
 * Fingerprint login (PassportFingerLoginActivity, launched with action 1000 by the finger login helpers) on this
 * device, whose FIDO/fingerprint client is never enabled: with a finger login registered earlier, the check of the
 * finger is refused, the registration is dropped and the page offers the fingerprint guide; opening it verifies the
 * account by finger again, which is refused with the sign-in failed message, and the page closes. The user stays
 * signed out and the passport stand-in issued no sign-in. The register guide (action 1001) cancelled tells the app.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PassportFingerLoginActivityTest {

    @get:Rule(order = 0)
    val servers = StandInServers()

    @get:Rule(order = 1)
    val ui = PassportUi(servers)

    private val app get() = RuntimeEnvironment.getApplication()

    private fun launch(action: Int): PassportFingerLoginActivity {
        PassportFingerLoginActivity.launch(app, action)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(PassportFingerLoginActivity::class.java.name, intent.component!!.className)
        val page = Robolectric.buildActivity(PassportFingerLoginActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return page
    }

    private fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()!!.also { assertTrue(it.isShowing) }

    private fun tap(dialog: Dialog, text: String) {
        find(dialog.window!!.decorView, text)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theFingerIsRefusedAndTheUserStaysSignedOut() {
        FingerprintLoginHelper.setFingerRegistered(true)
        val page = launch(1000)

        val guide = latestDialog()
        assertFalse("the registration the device refused is dropped", FingerprintLoginHelper.isFingerLoginRecorded())
        assertFalse(page.isFinishing)

        tap(guide, app.getString(R.string.psdk_btn_open))
        val refused = latestDialog()
        assertNotNull(find(refused.window!!.decorView, app.getString(R.string.psdk_member_sign_in_failed)))
        tap(refused, app.getString(R.string.psdk_btn_OK))
        assertTrue(page.isFinishing)

        assertFalse(PassportClient.isLoggedIn())
        assertTrue("no sign-in at the passport", ui.passport.cookies.isEmpty())
    }

    @Test
    fun theRegisterGuideCancelledTellsTheApp() {
        var cancelled = false
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { cancelled = true }
        }, IntentFilter("PASSPORT_FINGER_REGISTER_GUIDE_CANCEL"))
        val page = launch(1001)
        tap(latestDialog(), app.getString(R.string.psdk_btn_cancel))
        assertTrue(page.isFinishing)
        assertTrue(cancelled)
        assertFalse(PassportClient.isLoggedIn())
    }
}

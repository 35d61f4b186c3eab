package org.velreren.android.video.ui.account.interflow

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import com.iqiyi.cola.R
import com.iqiyi.cola.host.PassportUi
import com.iqiyi.passportsdk.interflow.core.InterflowObj
import com.iqiyi.passportsdk.model.PassportExBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.velreren.android.video.ui.account.PhoneAccountActivity
import org.velreren.android.video.ui.account.lite.LiteAccountActivity
import org.velreren.video.module.icommunication.ModuleManager
import standin.StandInServers

/**
 * The "log in with the other app" sheet as the passport module opens it (action 310, InterflowActivity.start): the
 * other app of the account family is not installed here, so the sheet shows no account name, and its login button
 * hands the user over to the app's own half-screen login (LiteAccountActivity, action 1, interflow skipped); a token
 * answer arriving for a login this page never started is ignored.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class InterflowActivityTest {

    @get:Rule(order = 0)
    val servers = StandInServers()

    @get:Rule(order = 1)
    val ui = PassportUi(servers)

    /** The module opens the sheet from [caller]; the sheet as Android would start it. */
    private fun openSheet(caller: Activity): ActivityController<InterflowActivity> {
        val bean = PassportExBean.obtain(310)
        bean.context = caller
        ModuleManager.getInstance().passportModule.sendDataToModule(bean)
        val intent = shadowOf(caller).nextStartedActivity
        assertEquals(InterflowActivity::class.java.name, intent.component!!.className)
        val sheet = Robolectric.buildActivity(InterflowActivity::class.java, intent).setup()
        shadowOf(Looper.getMainLooper()).idle()
        return sheet
    }

    @Test
    fun withoutTheOtherAppTheSheetHandsOverToTheAppsOwnLogin() {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        val controller = openSheet(caller)
        val sheet = controller.get()
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.tv_interflow_name).visibility)

        // The other app's answer for a login the sheet did not start: ignored, the sheet stays.
        val answer = Intent().putExtra("EXTRA_INTERFLOW_OBJ", InterflowObj().apply { interflowToken = "tk-1" })
        controller.newIntent(answer)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(sheet.isFinishing)
        assertNull(shadowOf(sheet).nextStartedActivity)

        sheet.findViewById<View>(R.id.tv_btn1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val next = shadowOf(sheet).nextStartedActivity
        assertEquals(LiteAccountActivity::class.java.name, next.component!!.className)
        assertEquals(1, next.getIntExtra("actionid", 0))
        assertTrue(next.getBooleanExtra("skipInterflow", false))
        assertTrue(sheet.isFinishing)
    }

    /** "Other ways": otherLogin=1 goes to the full account page, otherLoginFinish=1 only closes the sheet. */
    @Test
    fun otherWaysFollowTheCallersFlags() {
        val full = Robolectric.buildActivity(Activity::class.java, Intent().putExtra("otherLogin", 1)).setup().get()
        val sheet = openSheet(full).get()
        sheet.findViewById<View>(R.id.tv_other).performClick()
        val next = shadowOf(sheet).nextStartedActivity
        assertEquals(PhoneAccountActivity::class.java.name, next.component!!.className)
        assertEquals(1, next.getIntExtra("actionid", 0))
        assertTrue(sheet.isFinishing)

        val closeOnly = Robolectric.buildActivity(Activity::class.java,
                Intent().putExtra("otherLogin", 1).putExtra("otherLoginFinish", 1)).setup().get()
        val sheet2 = openSheet(closeOnly).get()
        sheet2.findViewById<View>(R.id.tv_other).performClick()
        assertNull(shadowOf(sheet2).nextStartedActivity)
        assertTrue(sheet2.isFinishing)
    }
}

/*
 * This test walks the area-code picker round trip from the SMS login page. It builds the picker
 * from the intent the page started for a result, then lays its list out so rows exist. It clicks
 * the Hong Kong row and hands the picker's result back to the page by hand. The page's submit
 * button is checked before and after the pick to show that the digit rule follows the chosen area.
 */
package org.velreren.android.video.ui.account.areacode

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.widget.EditText
import android.widget.TextView
import com.iqiyi.cola.host.PassportUi
import com.iqiyi.cola.host.find
import com.iqiyi.cola.host.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.velreren.android.video.ui.account.AccountResources.id
import standin.StandInServers

/**
 * The area-code picker as the SMS login page opens it: its region row starts AreaCodeListActivity, which lists the
 * passport's supported areas (get_support_areacode); the picked one goes back to the page, which shows it and checks
 * the number by that area's rule (86 wants 11 digits, 852 any).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AreaCodePickTest {

    /**
     * Outer rule, so the servers start before the UI helper and stop after it.
     */
    @get:Rule(order = 0)
    val servers = StandInServers()

    @get:Rule(order = 1)
    val ui = PassportUi(servers)

    @Test
    fun aPickedAreaGoesBackToTheSmsPage() {
        // Action 10 opens the SMS login page.
        val page = ui.launch(10)
        val phone = page.findViewById<EditText>(id.et_phone)
        val submit = page.findViewById<TextView>(id.tv_submit)
        phone.setText("61234567")
        // Under the default +86, eight digits fall short of the 11 required, so the submit button
        // stays disabled.
        assertFalse("8 digits taken for +86", submit.isEnabled)

        page.findViewById<TextView>(id.phone_my_account_region_choice).performClick()
        val started = shadowOf(page).nextStartedActivityForResult
        assertEquals(AreaCodeListActivity::class.java.name, started.intent.component!!.className)
        val picker = Robolectric.buildActivity(AreaCodeListActivity::class.java, started.intent).setup().get()
        val list = picker.findViewById<RecyclerView>(com.iqiyi.passport.ui.R.id.rv)
        // Polls until the adapter holds more than six rows.
        waitFor("the server's areas") { list.adapter?.itemCount ?: 0 > 6 }
        // Robolectric does not lay out views by itself, and a RecyclerView binds no rows until it
        // is measured and laid out. The 5000 px height gives room for many rows to bind.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 5000)
        waitFor("the Hong Kong row") { find(list, "香港") != null }
        var row = find(list, "香港")!!
        // The matched text view may not take clicks itself, so this climbs through its parents to
        // the row that does.
        while (!row.hasOnClickListeners()) row = row.parent as android.view.View
        row.performClick()
        assertTrue(picker.isFinishing)

        // Robolectric does not deliver activity results, so the picker's result intent is passed
        // to the page under the original request.
        shadowOf(page).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("香港", page.findViewById<TextView>(id.phone_my_account_region_choice).text.toString())
        // +852 accepts any length, so the same eight digits now enable submit.
        assertTrue("8 digits refused for +852", submit.isEnabled)
    }
}

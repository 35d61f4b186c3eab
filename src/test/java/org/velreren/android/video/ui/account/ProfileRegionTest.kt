package org.velreren.android.video.ui.account

import android.app.Application
import android.widget.TextView
import com.iqiyi.cola.host.PassportUi
import com.iqiyi.cola.host.waitFor
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.StandInServers

/**
 * The profile editor (PhoneAccountActivity action 2) opened for a user whose region the server already holds shows
 * that province and city (the region lists and the user's province/city codes from the passport stand-in), before
 * anything is picked.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProfileRegionTest {

    @get:Rule(order = 0)
    val servers = StandInServers()

    @get:Rule(order = 1)
    val ui = PassportUi(servers)

    @Test
    fun profileShowsTheRegionTheServerHolds() {
        val account = ui.signIn("13900139091")
        account.province = "44"
        account.city = "4401"

        val page = ui.launch(2)

        waitFor("the region shown") { page.findViewById<TextView>(R.id.tv_city)?.text?.toString() == "广东 广州" }
        assertEquals("44", com.iqiyi.passportsdk.bean.Province.currentProvince.code)
    }
}

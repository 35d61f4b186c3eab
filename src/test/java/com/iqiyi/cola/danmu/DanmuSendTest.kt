package com.iqiyi.cola.danmu

import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.widget.EditText
import com.iqiyi.cola.R
import com.iqiyi.cola.host.SignedInApp
import com.iqiyi.cola.main.SendDanmuDialogFragment
import com.iqiyi.net.ApiConfig
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.LotteryRoutes
import standin.StandInServers

/**
 * Sending a text danmu as the danmu wall's send bar opens it (SendDanmuDialogFragment): blank text is not sent; a
 * text goes to /v1/barrage/sendMsg, the wall is told (AddTextDanmuEvent) and the dialog closes.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SignedInApp::class)
class DanmuSendTest {

    @get:Rule
    val servers = StandInServers()

    /**
     * Filled on the thread that posts each event, through onAdd below.
     */
    private val added = mutableListOf<String>()

    @Subscribe
    fun onAdd(event: AddTextDanmuEvent) { added.add(event.text) }

    @After
    fun tearDown() = EventBus.getDefault().unregister(this)

    @Test
    fun textDanmuIsSentAndAddedToTheWall() {
        val routes = LotteryRoutes().install(servers.https)
        ApiConfig.baseUrl = "https://api.gameservice.example"
        // Registered before the dialog exists so that no event posted by a send can be missed.
        EventBus.getDefault().register(this)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        SendDanmuDialogFragment.setSource("")
        val dialog = SendDanmuDialogFragment()
        dialog.showAllowingStateLoss(activity.supportFragmentManager, "SendDanmuDialogFragment")
        // Running the main looper lets the dialog's transaction complete, so its view and input
        // field exist.
        shadowOf(Looper.getMainLooper()).idle()
        val input = dialog.view!!.findViewById<EditText>(R.id.danmuInputET)

        // Whitespace only: this click must send nothing, which the single() check below confirms.
        input.setText("   ")
        dialog.view!!.findViewById<android.view.View>(R.id.danmuSendTV).performClick()
        // The padded text is trimmed before sending, so both the server and the event see it
        // without the spaces.
        input.setText(" 大家好 ")
        dialog.view!!.findViewById<android.view.View>(R.id.danmuSendTV).performClick()
        // Polls until the wall event arrives, idling the looper so that the response handled on
        // the main thread can post it; on a 15-second timeout, the assertions fail instead.
        val end = System.currentTimeMillis() + 15_000
        while (added.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }

        assertEquals(listOf("大家好"), routes.danmus.map { it["content"] })
        // A single danmu also proves the blank click sent nothing; type 0 marks it as text.
        assertEquals(0, routes.danmus.single()["contentType"])
        assertEquals(listOf("大家好"), added)
        // After a successful send the dialog dismisses itself, so it is no longer added.
        assertTrue(!dialog.isAdded)
    }
}

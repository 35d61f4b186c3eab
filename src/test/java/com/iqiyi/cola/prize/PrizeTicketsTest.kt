/*
 * Plays the home tab's rank-prize flow: it fetches open tickets through PrizeApi, shows
 * VipTicketDialogFragment, then receives and closes each PrizeReceiveDialog in turn. The dialogs
 * come up through DialogManager after a delay, so the local waitFor moves the main looper's clock
 * as well as polling. The end of the queue is signalled by an IntValueHolder event on the default
 * EventBus, which this test object subscribes to and counts. DialogManager is started inside the
 * test; tearDown resets it and removes the EventBus registration.
 */
package com.iqiyi.cola.prize

import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.TextView
import com.google.gson.GsonBuilder
import com.iqiyi.cola.R
import com.iqiyi.cola.dialog.DialogManager
import com.iqiyi.cola.goldlottery.model.IntValueHolder
import com.iqiyi.cola.host.SignedInApp
import com.iqiyi.converter.gson.GsonConverterFactory
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.net.ApiClient
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.net.toResult
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import standin.PrizeRoutes
import standin.StandInServers
import java.time.Duration

/**
 * Rank prize tickets as the home tab shows them (GameListFragment: /v1/activity/rankPrizeTicket, then
 * VipTicketDialogFragment through the dialog queue): each VIP-card ticket is received (/v1/activity/rankPrize with its
 * transCode) and shows the server's message; closing one opens the next; after the last the home tab is told.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SignedInApp::class)
class PrizeTicketsTest {

    @get:Rule
    val servers = StandInServers()

    /**
     * Counts IntValueHolder events. None are expected before the last dialog closes, and exactly
     * one after.
     */
    private var allShown = 0

    @Subscribe
    fun onAllShown(event: IntValueHolder) { allShown++ }

    @After
    fun tearDown() {
        // Clears DialogManager's state so a dialog still queued here cannot reach another test.
        DialogManager.reset()
        // EventBus.getDefault() is process-wide, so this test object must be unregistered or it
        // would keep receiving events.
        EventBus.getDefault().unregister(this)
    }

    private fun waitFor(what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!check() && System.currentTimeMillis() < end) {
            // DialogManager shows a dialog 500 ms after taking its request, so the clock is moved on too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        // A final check after the deadline, so a condition met on the last round still passes.
        if (!check()) throw AssertionError("never saw $what")
    }

    @Test
    fun ticketsAreReceivedOneAfterAnother() {
        val routes = PrizeRoutes().install(servers.https)
        // Set before the client is built below, because the URL is also the key under which
        // ApiClient.clients caches it.
        ApiConfig.baseUrl = "https://api.gameservice.example"
        val me = routes.player("guest")
        // Two tickets, transCodes T1 and T2, on player me; me.tickets[0] and me.tickets[1] track
        // their getState in that order.
        routes.ticket(me, 1, "T1", "VIP月卡")
        routes.ticket(me, 1, "T2", "VIP周卡")
        EventBus.getDefault().register(this)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Started before any dialog is shown, because the ticket dialogs are queued through it.
        DialogManager.start()

        // The home tab's check: the open tickets, each one's dialog in turn.
        val api = (ApiClient.clients[ApiConfig.baseUrl] ?: Pair(ApiClient.createClient(), Retrofit.Builder()
                .baseUrl(ApiConfig.baseUrl).client(ApiClient.createClient())
                .addConverterFactory(GsonConverterFactory.create(GsonBuilder()
                        .registerTypeAdapter(Boolean::class.java, BooleanAdapter()).create()))
                .addCallAdapterFactory(RxCallAdapterFactory.create()).build()).also { ApiClient.clients[ApiConfig.baseUrl] = it })
                .second.create(PrizeApi::class.java)
        // The api above reuses the Retrofit cached for the base URL in ApiClient.clients. If there
        // is none, it builds one with Gson plus BooleanAdapter and the Rx call adapter, then
        // caches it.
        var tickets: List<VipTicket>? = null
        // Any error in the fetch fails the test from inside the subscriber.
        api.fetchRankPrizeTickets().toResult().subscribe({ tickets = it }, { throw AssertionError(it) })
        waitFor("the tickets") { tickets != null }
        VipTicketDialogFragment.newInstance(ArrayList(tickets!!))!!.show(activity.supportFragmentManager, "VipCardFragment")

        // Finds the one added PrizeReceiveDialog whose message text equals memo. Both tickets use
        // the same dialog class, so the text is what tells them apart.
        fun shown(memo: String): PrizeReceiveDialog {
            var d: PrizeReceiveDialog? = null
            waitFor("the ticket $memo") {
                d = activity.supportFragmentManager.fragments.filterIsInstance<PrizeReceiveDialog>()
                        .singleOrNull { it.isAdded && it.view?.findViewById<TextView>(R.id.message)?.text?.toString() == memo }
                d != null
            }
            return d!!
        }

        val first = shown("VIP月卡")
        first.view!!.findViewById<View>(R.id.receiveBtn).performClick()
        // After receive, the same dialog's message changes to the server's confirmation, and only
        // the first ticket's getState is 1.
        waitFor("the card received") { first.view!!.findViewById<TextView>(R.id.message).text.toString() == "VIP月卡已放入卡包" }
        assertEquals(1, me.tickets[0]["getState"])
        assertEquals(0, me.tickets[1]["getState"])
        // Closing the first dialog is what must bring up the second.
        first.view!!.findViewById<View>(R.id.closeBtn).performClick()

        val second = shown("VIP周卡")
        second.view!!.findViewById<View>(R.id.receiveBtn).performClick()
        waitFor("the second card received") { me.tickets[1]["getState"] == 1 }
        // The home tab is not told yet; the event comes only after the last dialog is closed.
        assertEquals(0, allShown)
        second.view!!.findViewById<View>(R.id.closeBtn).performClick()
        waitFor("the home tab told") { allShown == 1 }
    }
}

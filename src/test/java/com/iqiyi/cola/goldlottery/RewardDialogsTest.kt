/*
 * Each test builds a bare AppCompatActivity and shows one of the lottery's reward dialogs on it.
 * The vip-chance test publishes game 32 and loads the index so the dialog can name it. It offers
 * the dialog twice, with stamina 1 and then 3, clicks play each time, and checks either the
 * stamina dialog or the deep link. The new-user test starts the DialogManager queue, shows the
 * reward dialog, and posts a LoginEvent. It then checks the one recorded request and the intent
 * that opens MainActivity. tearDown clears the static stamina and the DialogManager.
 */
package com.iqiyi.cola.goldlottery

import android.content.Intent
import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.iqiyi.cola.R
import com.iqiyi.cola.dialog.DialogManager
import java.time.Duration
import com.iqiyi.cola.game.asset.GameAssetManager
import com.iqiyi.cola.gamehall.model.PhysicalItem
import com.iqiyi.cola.host.SignedInApp
import com.iqiyi.cola.login.event.LoginEvent
import com.iqiyi.cola.main.MainActivity
import com.iqiyi.cola.main.MainTabTitleView
import com.iqiyi.cola.models.User
import com.iqiyi.net.ApiConfig
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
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
import standin.GameRoutes
import standin.PrizeRoutes
import standin.StandInServers

/**
 * The lottery's reward dialogs: the VIP chance offers one game and opens it by deep link only when the player's
 * stamina covers it (else the stamina dialog); the new-user reward, once the player has signed in, checks the rank
 * prize tickets (/v1/activity/rankPrizeTicket) and opens the win-VIP tab.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SignedInApp::class)
class RewardDialogsTest {

    @get:Rule
    val servers = StandInServers()

    /**
     * Both values are static, so they are reset here to keep one test's state out of the next.
     */
    @After
    fun tearDown() {
        MainTabTitleView.physicalItem = null
        DialogManager.reset()
    }

    private fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!check() && System.currentTimeMillis() < end) {
            // DialogManager shows a dialog 500 ms after taking its request, so the clock is moved on too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    @Test
    fun vipChanceOpensTheGameOnlyWhenStaminaCoversIt() {
        // install returns the routes, so they can be kept in one expression.
        val games = GameRoutes().install(servers.https)
        ApiConfig.baseUrl = "https://api.gameservice.example"
        games.publishGame(32, "Race", "1", 0, 3, mapOf("main.lua" to "race"))
        // Loads the index so the dialog can find game 32's name, "Race", which offer waits for.
        GameAssetManager.getInstance(RuntimeEnvironment.getApplication()).loadNewGameIndex()
                .subscribeOn(Schedulers.io()).blockingGet()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

        // Builds a fresh dialog on each call and records when its dismiss listener runs. It waits
        // until the dialog shows the game name, clicks play and idles once. The assertion checks
        // that the listener ran if and only if the dialog was removed.
        fun offer(): VipChanceDialog {
            var dismissed = false
            val dialog = VipChanceDialog.newInstance(32).setDismissListener(object : VipChanceDialog.DismissListener {
                override fun onDismissed() { dismissed = true }
            })
            dialog.show(activity.supportFragmentManager, "GoldVipChanceDialogfragment")
            waitFor { dialog.view?.findViewById<android.widget.TextView>(R.id.play_one_game)?.text?.contains("Race") == true }
            dialog.view!!.findViewById<View>(R.id.play).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(!dialog.isAdded, dismissed)
            return dialog
        }

        // 1 stamina is less than the 3 that Race needs, so this offer is refused.
        MainTabTitleView.physicalItem = PhysicalItem(staminaPoints = 1)
        val refused = offer()
        assertNull(shadowOf(activity).nextStartedActivity)
        assertNotNull(refused.childFragmentManager.findFragmentByTag("PhysicalInsufficientIDialogfragment"))
        // Removes the refused dialog before the second offer shows a new one.
        refused.dismissAllowingStateLoss()

        MainTabTitleView.physicalItem = PhysicalItem(staminaPoints = 3)
        val played = offer()
        val game = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, game.action)
        // This link has source=3 and isOpenChatRoom=0, unlike the source=6 link from the
        // play-to-win page.
        assertEquals("cola://com.iqiyi.cola/game?gameId=32&isOpenChatRoom=0&source=3", game.dataString)
        assertTrue(!played.isAdded)
    }

    @Test
    fun newUserRewardChecksTicketsAfterSignInAndOpensTheWinVipTab() {
        // prizes records each request path, which is checked at the end.
        val prizes = PrizeRoutes().install(servers.https)
        ApiConfig.baseUrl = "https://api.gameservice.example"
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The dialog queue, as the app's start runs it.
        DialogManager.start()
        val dialog = NewUserRewardDialog.create()
        dialog.show(activity.supportFragmentManager, "NewUserRewardDialog")
        waitFor { dialog.isAdded }

        EventBus.getDefault().post(LoginEvent(User(colaId = "100", nickName = "me"), null))
        var next: Intent? = null
        // The lambda assigns next as it polls, so the started intent is kept after the wait ends.
        waitFor { next = shadowOf(activity).nextStartedActivity; next != null }

        // Exactly one request, the ticket check, was made after the sign-in.
        assertEquals(listOf("/v1/activity/rankPrizeTicket"), prizes.requests)
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        assertEquals("change_to_win_vip_tab", next!!.action)
        // The dialog has been removed once the tab was opened.
        assertTrue(!dialog.isAdded)
    }
}

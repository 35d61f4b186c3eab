package com.iqiyi.cola.main

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.support.v7.widget.RecyclerView
import me.drakeet.multitype.MultiTypeAdapter
import com.iqiyi.cola.main.data.GameCard
import com.iqiyi.cola.main.data.SingleGamesData
import com.iqiyi.cola.game.api.model.ActivityDetailList
import com.hyphenate.easeui.EaseUI
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.host.ShadowServiceBinding
import com.iqiyi.cola.login.LoginActivity
import com.iqiyi.cola.user.AgreementDialogFragment
import com.iqiyi.cola.vip.VipMainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import standin.ChatRoutes
import standin.GameRoutes
import standin.LotteryRoutes
import standin.PassportStandIn
import com.iqiyi.cola.danmu.DanmuNativeView
import com.iqiyi.cola.danmu.TextDanmu
import com.iqiyi.cola.models.User
import android.view.MotionEvent
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration
import standin.StandInServers
import standin.UpdateRoutes

/**
 * The danmu wall (IncomeCallActivity / IncomeCallFragment) once signed in: the danmu the server keeps are on the
 * wall, and a tap on one opens a chat with its sender.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowServiceBinding::class])
class IncomeCallTest {

    @get:Rule
    val servers = StandInServers()

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun logIn() {
        val passport = PassportStandIn.install(servers.https)
        val phone = "13900139201"
        val login = Robolectric.buildActivity(LoginActivity::class.java, Intent(app, LoginActivity::class.java)).setup().get()
        idle()
        login.findViewById<View>(R.id.loginPhoneButton).performClick()
        idle()
        login.findViewById<EditText>(R.id.loginPhone).setText(phone)
        login.findViewById<View>(R.id.loginGetCode).performClick()
        await("the code page") { login.findViewById<View>(R.id.loginCode) != null }
        login.findViewById<EditText>(R.id.loginCode).setText(passport.lastCodeFor("86", phone)!!)
        login.findViewById<View>(R.id.loginSubmit).performClick()
        await("the login") { shadowOf(login).peekNextStartedActivity() != null }
        shadowOf(login).nextStartedActivity
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun await(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            Thread.sleep(20)
        }
    }

    @Test
    fun theDanmuWallShowsWhatOthersSentAndATapOpensAChatWithTheSender() {
        val lottery = LotteryRoutes().install(servers.https)
        // What the server keeps of a danmu another player sent.
        lottery.danmus += mapOf("senderId" to 4242L, "nickName" to "Ann", "sex" to 1, "icon" to "",
                "contentType" to 0, "content" to "anyone up for chess?", "audioDuration" to 0)
        // The wall draws on every frame: frames come as the clock moves, as on a device.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        val call = Robolectric.buildActivity(IncomeCallActivity::class.java, Intent(app, IncomeCallActivity::class.java)).setup().get()
        val wall = call.findViewById<DanmuNativeView>(R.id.danmuSV)
        // The last one listed: the fragment fetches the list twice (on view creation and on first layout), so the wall
        // may hold it twice, each copy with blank padding danmu on the other rows at random offsets; the drawer gives a
        // tap to the last danmu listed under it, so a padding danmu of a later copy can lie over an earlier copy.
        fun danmu() = wall.danmuList.lastOrNull { it is TextDanmu && it.text == "anyone up for chess?" }
        await("the danmu on the wall") { danmu() != null }

        // A tap on it (the drawer keeps a row's width in positionY and its centre line in width).
        val d = danmu()!!
        wall.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, d.positionX + d.positionY / 2, d.width, 0))
        await("the chat") { shadowOf(call).peekNextStartedActivity() != null }
        val chat = shadowOf(call).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        assertEquals("4242", chat.getParcelableExtra<User>("userInfoOpp")!!.colaId)
    }
}

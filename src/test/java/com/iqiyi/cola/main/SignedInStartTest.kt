package com.iqiyi.cola.main

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import com.iqiyi.cola.danmu.DanmuNativeView
import com.iqiyi.cola.danmu.TextDanmu
import com.iqiyi.cola.supercompetition.jumpFromType
import com.iqiyi.cola.user.BaseUserProfileFragment
import com.iqiyi.cola.user.widget.UserHeaderDelegate
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import android.support.v7.widget.RecyclerView
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.h5.H5GeneralActivity
import com.iqiyi.cola.host.LauncherUser
import com.iqiyi.cola.host.ShadowServiceBinding
import com.iqiyi.cola.host.find
import com.iqiyi.cola.host.waitFor
import com.iqiyi.cola.login.EditUseInfoActivity
import com.iqiyi.cola.login.SelectImageActivity
import com.iqiyi.cola.main.data.SingleGamesData
import com.iqiyi.cola.user.UserSettingActivity
import me.drakeet.multitype.MultiTypeAdapter
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowToast
import java.net.URL

/**
 * After an SMS sign-in from the launcher (LauncherUser), on the start's whole back end: the home feed shows the games
 * the catalogue publishes and the 赢VIP tab the player's gold and the missions; Settings -> 隐私 -> 隐私政策 opens the
 * privacy page the app config names; a built-in portrait, a nickname and a birthday saved on the profile editor (with
 * no error toast) show on 我的 (the birthday as its age and constellation); a
 * danmu sent on the wall is listed under its sender's name.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowServiceBinding::class])
@LazyApplication(LazyApplication.LazyLoad.ON)
class SignedInStartTest {

    @get:Rule
    val user = LauncherUser()
    private val servers get() = user.servers

    /** Signed out as the app does it and the app closed, so the next test starts from a signed-out launch. */
    @After
    fun signOut() {
        var done = false
        (user.main.application as QYGameApp).loginSource.logout().subscribe({ done = true }, { done = true })
        waitFor("the logout") { done }
        user.controller.pause().stop().destroy()
    }

    /** 我的's settings button tapped: the settings page. */
    private fun settings(main: MainActivity): ActivityController<UserSettingActivity> {
        waitFor("the settings button") { main.findViewById<View>(R.id.setting)?.isShown == true }
        main.findViewById<View>(R.id.setting).performClick()
        return user.open(main, UserSettingActivity::class.java)
    }

    /** The row showing [text] tapped on [page]; what it starts, built over it. */
    private fun <T : Activity> tapRow(page: Activity, text: String, cls: Class<T>): ActivityController<T> {
        waitFor("the row $text") { find(page.findViewById(android.R.id.content), text) != null }
        var row: View = find(page.findViewById(android.R.id.content), text)!!
        while (row.id != R.id.setting_item) row = row.parent as View
        row.performClick()
        waitFor("what $text opens") { shadowOf(page).peekNextStartedActivity() != null }
        return user.open(page, cls)
    }

    @Test
    fun homeShowsTheGamesAndTheVipTabTheGoldAndMissions() {
        servers.games.publishGame(31, "Tanks", "3", 0, 0, mapOf("main.lua" to "print('tanks')"))
        servers.games.modules += mapOf("moduleType" to 1, "moduleName" to "Hot", "moduleDeliver" to "hot",
                "moduleList" to listOf(mapOf("gameId" to 31)))
        servers.missions.mission(2, 3, 5).name = "Play three games"
        val main = user.signIn("13900139201")
        val page = main.supportFragmentManager.fragments.filterIsInstance<VipFragment>().single()
        waitFor("the 赢VIP page's first load") { page.view?.findViewById<View>(R.id.vip_region)?.visibility == View.VISIBLE }
        servers.lottery.player(servers.https.users.keys.single()).goldNum = 120

        user.tapTab("互动")
        val list = main.findViewById<RecyclerView>(R.id.swipe_target)
        waitFor("the catalogue's games") {
            (list.adapter as? MultiTypeAdapter)?.items?.filterIsInstance<SingleGamesData>()?.map { d -> d.gameDetails.map { it.gameId } } == listOf(listOf(31))
        }
        user.tapTab("赢VIP")
        waitFor("the player's gold") { page.view?.findViewById<TextView>(R.id.jinbi_num)?.text?.toString() == "120" }
        waitFor("the missions") { find(page.view!!, "Play three games") != null }
    }

    @Test
    fun privacyPolicyOpensThePageTheConfigNames() {
        val settings = settings(user.signIn("13900139202"))
        val privacy = tapRow(settings.get(), "隐私", UserSettingActivity::class.java)
        val page = tapRow(privacy.get(), "隐私政策", H5GeneralActivity::class.java).get()
        val url = shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl
        assertEquals(servers.https.config()["userPrivateUrl"], url)
        // What the web view would show (Robolectric's loads nothing): the page the server holds there.
        assertTrue(URL(url).readText().contains("<h1>隐私政策</h1>"))
    }

    @Test
    fun aNicknameSavedOnTheProfileEditorShowsOnMine() {
        val main = user.signIn("13900139203")
        val settings = settings(main)
        val edit = tapRow(settings.get(), "个人资料", EditUseInfoActivity::class.java)
        val name = edit.get().findViewById<EditText>(R.id.nickNameEt)
        waitFor("the profile") { name.text.isNotEmpty() }
        val toasts = ShadowToast.shownToastCount()
        // A built-in portrait picked (the picker's last, as PortraitPickTest picks it) is saved at once. Robolectric keeps
        // the pages started for a result app-wide (我的's settings, the editor): the picker is the one of its class.
        edit.get().findViewById<View>(R.id.userPortrait).performClick()
        var request: Intent? = null
        waitFor("the portrait picker") {
            request = request ?: generateSequence { shadowOf(edit.get()).nextStartedActivityForResult?.intent }
                    .firstOrNull { it.component?.className == SelectImageActivity::class.java.name }
            request != null
        }
        val select = Robolectric.buildActivity(SelectImageActivity::class.java, request).setup().get()
        val list = select.findViewById<RecyclerView>(R.id.portraitList)
        waitFor("the config's portraits") { (list.adapter?.itemCount ?: 0) >= servers.https.systemUserIcons.size }
        list.smoothScrollToPosition(list.adapter!!.itemCount - 1)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        select.findViewById<View>(R.id.btnCommit).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(edit.get()).receiveResult(request, shadowOf(select).resultCode, shadowOf(select).resultIntent)
        val icon = servers.https.systemUserIcons.last()
        waitFor("the portrait saved") { edit.get().findViewById<View>(R.id.userPortraitLoadingMask).visibility == View.GONE }
        name.setText("Nova")
        // A second after typing the name goes to the server (/v1/user/updateNickName), then the profile is saved.
        val me = servers.https.users.values.single()
        waitFor("the name taken") { me.get("nickName").asString == "Nova" }
        // A birthday picked (15 August 1995); the editor shows its constellation and age, as 我的 should.
        edit.get().findViewById<View>(R.id.selectAgaBtn).performClick()
        waitFor("the date picker") { ShadowDialog.getLatestDialog() is DatePickerDialog }
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(1995, 7, 15)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val ageBtn = edit.get().findViewById<TextView>(R.id.selectAgaBtn)
        waitFor("the birthday picked") { ageBtn.text.startsWith("狮子座 ") }
        val (constellation, age) = ageBtn.text.split(" ")
        edit.get().findViewById<View>(R.id.submitBtn).performClick()
        waitFor("the profile saved") { edit.get().isFinishing }
        assertEquals(toasts, ShadowToast.shownToastCount())

        // Back on 我的, which reloads the profile as it resumes.
        user.back(edit)
        val mine = main.supportFragmentManager.fragments.filterIsInstance<BaseUserProfileFragment>().single()
        waitFor("我的 with the name, portrait and birthday") {
            val header = (mine.view?.findViewById<RecyclerView>(R.id.listContent)?.adapter as? MultiTypeAdapter)
                    ?.items?.filterIsInstance<UserHeaderDelegate.UserHeaderInfo>()?.singleOrNull()
            header != null && header.nickName == "Nova" && find(mine.view!!, "Nova") != null && header.userIcon == icon &&
                    mine.view!!.findViewById<TextView>(R.id.cityAgeConsTv).text.endsWith(" · $age · $constellation")
        }
    }

    @Test
    fun aDanmuSentOnTheWallIsListedUnderItsSendersName() {
        val main = user.signIn("13900139204")
        val name = servers.https.users.values.single().get("nickName").asString
        // The wall draws on every frame: frames come as the clock moves, as on a device.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        main.jumpFromType(1002)
        val call = user.open(main, IncomeCallActivity::class.java)
        call.get().findViewById<View>(R.id.sendDanmuRL).performClick()
        waitFor("the send dialog") { call.get().supportFragmentManager.findFragmentByTag("SendDanmuDialogFragment") != null }
        val dialog = call.get().supportFragmentManager.findFragmentByTag("SendDanmuDialogFragment") as SendDanmuDialogFragment
        dialog.view!!.findViewById<EditText>(R.id.danmuInputET).setText("大家好")
        dialog.view!!.findViewById<View>(R.id.danmuSendTV).performClick()
        waitFor("the danmu sent") { !dialog.isAdded }

        // The wall opened again lists it from the server, under its sender's name.
        user.back(call)
        main.jumpFromType(1002)
        val wall = user.open(main, IncomeCallActivity::class.java).get().findViewById<DanmuNativeView>(R.id.danmuSV)
        waitFor("the danmu under its sender's name") {
            wall.danmuList.any { it is TextDanmu && it.text == "大家好" && it.originalNickName == name }
        }
    }
}

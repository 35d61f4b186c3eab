package com.iqiyi.cola.main

import android.widget.EditText
import android.support.v7.widget.RecyclerView
import com.iqiyi.cola.main.data.SingleGamesData
import me.drakeet.multitype.MultiTypeAdapter
import android.content.Intent
import android.net.Uri
import com.iqiyi.cola.RouteActivity
import com.iqiyi.cola.game.PreGameActivity
import com.iqiyi.cola.game.asset.GameAssetManager
import com.iqiyi.cola.game.asset.GameDetail
import com.iqiyi.cola.game.asset.RoleInfo
import com.iqiyi.cola.user.UserSettingActivity
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertSame
import org.robolectric.Robolectric
import org.velreren.android.video.ui.account.AccountPage
import org.velreren.android.video.ui.account.AccountResources
import org.velreren.android.video.ui.account.PhoneAccountActivity
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import standin.GameRoutes
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.TextView
import com.iqiyi.cola.R
import com.iqiyi.cola.host.LauncherUser
import com.iqiyi.cola.host.ShadowServiceBinding
import com.iqiyi.cola.host.find
import com.iqiyi.cola.host.stays
import com.iqiyi.cola.host.waitFor
import com.iqiyi.cola.user.BaseUserProfileFragment
import com.iqiyi.passport.api.PassportClient
import com.iqiyi.passport.res.PassportResources
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The start chain as Android runs it: the launcher intent reaches SplashActivity (under the manifest's
 * Application), which hands over to MainActivity; with nobody signed in, MainActivity's login restore fails
 * after its 1.5 s splash and the logged-out home is built (splash gone, tabs up). From there 我的 opens the
 * passport login page, whose SMS sign-in (a wrong code refused) brings the user back to 我的, signed in; Settings'
 * 退出登录 brings the same MainActivity back signed out, with the SMS re-login page, which stays open while the user
 * types (a wrong code refused) and where signing in again with the same phone is the same player (its colaId on 我的);
 * backed out of it, the home shows its header with 登录, 欢迎来到可乐 and its game list (signed in again, the header names the
 * user), and 我的 then opens that page too, whose
 * password page refuses a wrong password; a gameCenter link for a downloaded game opens its match. Signed out, the 互动
 * tab shows the catalogue's games.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowServiceBinding::class])
@LazyApplication(LazyApplication.LazyLoad.ON)
class StartChainTest {

    @get:Rule
    val user = LauncherUser()

    @Test
    fun launcherHandsOverToMainActivityWhoseLoggedOutHomeShowsTheTabsAndTheGames() {
        user.servers.games.publishGame(31, "Tanks", "3", 0, 0, mapOf("main.lua" to "print('tanks')"))
        user.servers.games.modules += mapOf("moduleType" to 1, "moduleName" to "Hot", "moduleDeliver" to "hot",
                "moduleList" to listOf(mapOf("gameId" to 31)))
        // launch: the launcher intent to SplashActivity, which starts MainActivity; its splash goes.
        val main = user.launch()
        val tabs = main.findViewById<android.support.design.widget.TabLayout>(R.id.tabs)
        assertTrue("tabs: ${tabs.tabCount}", tabs.tabCount >= 1)
        // The 互动 tab loads the catalogue with a visitor's login, which signs nobody in.
        val list = main.findViewById<RecyclerView>(R.id.swipe_target)
        waitFor("the catalogue's games") {
            (list.adapter as? MultiTypeAdapter)?.items?.filterIsInstance<SingleGamesData>()?.map { d -> d.gameDetails.map { it.gameId } } == listOf(listOf(31))
        }
        assertFalse(PassportClient.isLoggedIn())
    }

    @Test
    fun mineOpensTheLoginPageWhoseSmsSignInShowsMineWithTheName() {
        user.launch()
        val page = user.smsPage()
        val sent = user.requestCode(page.get(), "13900139201")
        user.typeCode(page.get(), if (sent == "000000") "111111" else "000000")
        waitFor("the server's message for a wrong code") {
            ShadowToast.getLatestToast()?.view?.findViewById<TextView>(PassportResources.Id.message)?.text?.toString() == "验证码错误"
        }
        assertFalse(PassportClient.isLoggedIn())

        user.typeCode(page.get(), sent)
        waitFor("the SMS sign-in") { PassportClient.isLoggedIn() && page.get().isFinishing }
        user.back(page)
        val pager = user.main.findViewById<ViewPager>(R.id.viewPager)
        waitFor("我的 with the user's name") {
            val name = user.servers.https.users.values.singleOrNull()?.get("nickName")?.asString
            val mine = user.main.supportFragmentManager.fragments.filterIsInstance<BaseUserProfileFragment>().singleOrNull()
            name != null && pager.currentItem == user.tab("我的") && mine?.view?.let { find(it, name) } != null
        }
    }

    @Test
    fun loggingOutInSettingsShowsTheSignedOutHomeAndTheLoginPageAgain() {
        val main = user.signIn("13900139202")
        val me = user.servers.https.users.values.single()
        val page = logOut(main)

        // Signed in again by SMS there, to the number it shows (a wrong code refused first, the page staying open while
        // the user types): the same player (a new one would be 1002).
        val texted = user.passport.outbox.size
        page.get().currentPageFragment!!.view!!.findViewById<View>(AccountResources.id.tv_submit).performClick()
        waitFor("the code texted") { user.passport.outbox.size > texted }
        val sent = user.passport.lastCodeFor("86", "13900139202")!!
        user.typeCode(page.get(), if (sent == "000000") "111111" else "000000")
        waitFor("the server's message for a wrong code") {
            ShadowToast.getLatestToast()?.view?.findViewById<TextView>(PassportResources.Id.message)?.text?.toString() == "验证码错误"
        }
        assertFalse("the page closed while the user typed", page.get().isFinishing)
        user.typeCode(page.get(), sent)
        waitFor("the SMS sign-in again") { PassportClient.isLoggedIn() && page.get().isFinishing }
        user.back(page)
        val id = main.getString(R.string.str_sd_id_template, me.get("colaId").asString)
        waitFor("我的 with the same colaId") {
            main.supportFragmentManager.fragments.filterIsInstance<BaseUserProfileFragment>().any { it.isVisible && find(it.view!!, id) != null }
        }
        // The home's header names the user again.
        waitFor("the header's title with the nickname") {
            main.supportFragmentManager.fragments.filterIsInstance<GameListFragment>().any {
                it.view?.findViewById<View>(R.id.physical_header)?.findViewById<TextView>(R.id.title)?.text?.toString() == me.get("nickName").asString
            }
        }
    }

    @Test
    fun afterLoggingOutMineOpensTheSmsReLoginPageWhosePasswordPageRefusesAWrongPassword() {
        val main = user.signIn("13900139203")
        val left = logOut(main)
        left.get().onBackPressed()
        waitFor("the login page left") { left.get().isFinishing }
        user.back(left)
        // Backed out, the home shows its header, with 登录, and its game list.
        val home = main.supportFragmentManager.fragments.filterIsInstance<GameListFragment>().single().view!!
        waitFor("the header's 登录 and the game list") {
            listOfNotNull(find(home, "登录"), home.findViewById<View>(R.id.swipe_target)).count { it.isShown && it.height > 0 } == 2
        }
        // Its title welcomes, and still does seconds later, once the header's request for the user has been answered.
        val title = home.findViewById<View>(R.id.physical_header).findViewById<TextView>(R.id.title)
        stays("the title 欢迎来到可乐") { title.text.toString() == main.getString(R.string.welcome_to_cola) }
        user.tapTab("我的")
        val page = user.open(main, PhoneAccountActivity::class.java)
        assertEquals(AccountPage.LOGIN_RESMS.ordinal, page.get().currentPage)
        assertFalse("the re-login page closed at once", page.get().isFinishing)

        // Its other ways: the password page, where a wrong password gets the server's message.
        page.get().currentPageFragment!!.view!!.findViewWithTag<View>(13).performClick()
        waitFor("the password page") { page.get().currentPageFragment?.view?.findViewById<View>(AccountResources.id.et_passwd) != null }
        val form = page.get().currentPageFragment!!.view!!
        form.findViewById<EditText>(AccountResources.id.et_phone).setText("13900139203")
        form.findViewById<EditText>(AccountResources.id.et_passwd).setText("not-pw-13900139203")
        form.findViewById<View>(AccountResources.id.tv_submit).performClick()
        waitFor("the server's message for a wrong password") {
            ShadowDialog.getLatestDialog()?.let { it.isShowing && find(it.window!!.decorView, "帐号或密码错误") != null } == true
        }
        assertFalse("the page closed while the user typed", page.get().isFinishing)
        assertFalse(PassportClient.isLoggedIn())
    }

    /** 退出登录 in Settings, opened from 我的: the signed-out home, and the login page it opens over it (LOGIN_RESMS, open). */
    private fun logOut(main: MainActivity): ActivityController<PhoneAccountActivity> {
        val mine = main.supportFragmentManager.fragments.filterIsInstance<BaseUserProfileFragment>().single()
        mine.view!!.findViewById<View>(R.id.setting).performClick()
        val settings = user.open(main, UserSettingActivity::class.java)
        waitFor("退出登录") { find(settings.get().window.decorView, "退出登录") != null }
        find(settings.get().window.decorView, "退出登录")!!.performClick()
        waitFor("the settings closed") { settings.get().isFinishing }
        user.back(settings, shadowOf(settings.get()).nextStartedActivity)
        assertSame(main, user.main)
        waitFor("the signed-out home") { main.findViewById<ViewPager>(R.id.viewPager).adapter?.count == 1 }
        val page = user.open(main, PhoneAccountActivity::class.java)
        assertEquals(AccountPage.LOGIN_RESMS.ordinal, page.get().currentPage)
        assertFalse("the re-login page closed at once", page.get().isFinishing)
        return page
    }

    @Test
    fun aGameCenterLinkOpensTheDownloadedGamesMatch() {
        GameRoutes().install(user.servers.https).publishGame(31, "Tanks", "3", 1, 0, mapOf("main.lua" to "print('tanks')"))
        val main = user.signIn("13900139204")
        // The game downloaded, checked and unpacked, as the match screens have it done (GameAssetManager).
        val assets = GameAssetManager.getInstance(main)
        assets.loadNewGameIndex().subscribeOn(Schedulers.io()).blockingGet()
        var ready = false
        assets.fetchGameDetail(31, object : GameAssetManager.Callback2 {
            override fun onComplete(gameDetail: GameDetail, roleInfoList: ArrayList<RoleInfo>) { ready = true }
            override fun onProgress(progress: Float, downloaded: Long, total: Long) {}
            override fun onError(code: Int, throwable: Throwable) = throw AssertionError("download failed: $code", throwable)
        })
        waitFor("the game downloaded") { ready }

        val link = Intent(Intent.ACTION_VIEW, Uri.parse("cola://com.iqiyi.cola/page/gameCenter?gameId=31&teamRoomId=9000000001"))
        assertEquals(RouteActivity::class.java.name, main.packageManager.resolveActivity(link, 0)!!.activityInfo.name)
        val route = Robolectric.buildActivity(RouteActivity::class.java, link).setup().get()
        waitFor("the game's match") { shadowOf(route).peekNextStartedActivity() != null }
        val next = shadowOf(route).nextStartedActivity
        assertEquals(PreGameActivity::class.java.name, next.component!!.className)
        assertEquals(9000000001L, next.getLongExtra("teamRoomId", 0))
    }
}

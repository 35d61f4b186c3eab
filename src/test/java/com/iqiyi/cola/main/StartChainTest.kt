package com.iqiyi.cola.main

import android.os.Looper
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.TextView
import com.iqiyi.cola.R
import com.iqiyi.cola.host.LauncherUser
import com.iqiyi.cola.host.Screen
import com.iqiyi.cola.host.ShadowServiceBinding
import com.iqiyi.cola.host.find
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The start chain as Android runs it: the launcher intent reaches SplashActivity (under the manifest's
 * Application), which hands over to MainActivity; with nobody signed in, MainActivity's login restore fails
 * after its 1.5 s splash and the logged-out home is built (splash gone, tabs up). From there 我的 opens the
 * passport login page, whose SMS sign-in (a wrong code refused) brings the user back to 我的, signed in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowServiceBinding::class])
class StartChainTest {

    @get:Rule
    val user = LauncherUser()

    private fun launch() = Screen.start(Screen.launcher("com.iqiyi.cola", "com.iqiyi.cola.main.SplashActivity"))

    @Test
    fun launcherSplashHandsOverToMainActivity() {
        val screen = launch()
        assertTrue("settled on ${screen.javaClass.name}", screen is MainActivity)
    }

    @Test
    fun loggedOutStartHidesTheSplashAndShowsTheTabs() {
        val screen = launch() as MainActivity
        val splash = screen.findViewById<View>(R.id.splashView)
        val end = System.currentTimeMillis() + 15_000
        while (splash.visibility == View.VISIBLE && System.currentTimeMillis() < end) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(View.GONE, splash.visibility)
        val tabs = screen.findViewById<android.support.design.widget.TabLayout>(R.id.tabs)
        assertTrue("tabs: ${tabs.tabCount}", tabs.tabCount >= 1)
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
}

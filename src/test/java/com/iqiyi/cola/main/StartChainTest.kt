package com.iqiyi.cola.main

import android.os.Looper
import android.view.View
import com.iqiyi.cola.R
import com.iqiyi.cola.host.Screen
import com.iqiyi.cola.host.ShadowServiceBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import standin.StandInServers

/**
 * The start chain as Android runs it: the launcher intent reaches SplashActivity (under the manifest's
 * Application), which hands over to MainActivity; with nobody signed in, MainActivity's login restore fails
 * after its 1.5 s splash and the logged-out home is built (splash gone, tabs up).
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowServiceBinding::class])
class StartChainTest {

    @get:Rule
    val servers = StandInServers()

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
}

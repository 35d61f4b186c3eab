package com.iqiyi.cola.host

import android.os.Looper
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import standin.StandInServers
import java.time.Duration

/**
 * The start command (README): boots the app as Android does (the Application from the manifest, then the
 * launcher activity, or the activity or deep link given as -Dstart=...) against every stand-in
 * (StandInServers.whole()) and, once the screen has settled, prints what it shows.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowServiceBinding::class])
@LazyApplication(LazyApplication.LazyLoad.ON)
class StartApp {
    @get:Rule
    val servers = StandInServers.whole()

    @Test
    fun start() {
        val target = System.getProperty("start")
        val intent = if (target.isNullOrBlank()) Screen.launcher("com.iqiyi.cola", "com.iqiyi.cola.main.SplashActivity")
        else Screen.intentFor("com.iqiyi.cola", target)
        val activity = Screen.start(intent)
        // The screen settles (the splash's time, the stand-ins' answers) before it is told.
        val end = System.currentTimeMillis() + 5_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            Thread.sleep(10)
        }
        println("=== screen: ${activity.javaClass.name}")
        println("=== texts: ${Screen.texts(activity)}")
        println("=== view tree:\n${Screen.tree(activity)}")
    }
}

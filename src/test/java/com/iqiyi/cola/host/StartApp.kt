package com.iqiyi.cola.host

import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.StandInServers

/**
 * The start command (README): boots the app as Android does (the Application from the manifest, then the
 * launcher activity, or the activity or deep link given as -Dstart=...) against the stand-in servers and prints
 * what the screen shows.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowServiceBinding::class])
class StartApp {
    @get:Rule
    val servers = StandInServers.whole()

    @Test
    fun start() {
        val target = System.getProperty("start")
        val intent = if (target.isNullOrBlank()) Screen.launcher("com.iqiyi.cola", "com.iqiyi.cola.main.SplashActivity")
        else Screen.intentFor("com.iqiyi.cola", target)
        val activity = Screen.start(intent)
        println("=== screen: ${activity.javaClass.name}")
        println("=== texts: ${Screen.texts(activity)}")
        println("=== view tree:\n${Screen.tree(activity)}")
    }
}

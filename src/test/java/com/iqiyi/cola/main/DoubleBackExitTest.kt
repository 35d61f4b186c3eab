package com.iqiyi.cola.main

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/**
 * The back-to-exit rule MainActivity.onBackPressed rests on: a first press only hints, a second one within
 * two seconds leaves, a later one hints again.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DoubleBackExitTest {

    private val events = mutableListOf<String>()

    /** DoubleBackExit lives for the whole run while each case starts on a fresh clock: no earlier press counts. */
    @Before
    fun forgetEarlierPresses() {
        DoubleBackExit::class.java.getDeclaredField("lastPress").apply { isAccessible = true }.setLong(DoubleBackExit, 0L)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10))
    }

    private fun press() = DoubleBackExit.press(onFirst = { events.add("hint") }, onSecond = { events.add("exit") })

    @Test
    fun secondPressWithinTwoSecondsExits() {
        press()
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500))
        press()
        assertEquals(listOf("hint", "exit"), events)
    }

    @Test
    fun pressAfterTwoSecondsOnlyHintsAgain() {
        press()
        ShadowSystemClock.advanceBy(Duration.ofMillis(2500))
        press()
        assertEquals(listOf("hint", "hint"), events)
    }
}

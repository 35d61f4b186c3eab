package com.iqiyi.cola.host

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Test harness (not the app's code): runs the main looper, a frame's time at a go, until [check] holds; fails
 * naming [what] if it does not within 15 s.
 */
fun waitFor(what: String, check: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (!check() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        Thread.sleep(10)
    }
    if (!check()) throw AssertionError("never saw $what")
}

/** Test harness: runs the main looper as [waitFor] does for 3 s, failing naming [what] as soon as [check] does not hold. */
fun stays(what: String, check: () -> Boolean) {
    val end = System.currentTimeMillis() + 3_000
    while (System.currentTimeMillis() < end) {
        if (!check()) throw AssertionError("$what did not stay")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        Thread.sleep(10)
    }
}

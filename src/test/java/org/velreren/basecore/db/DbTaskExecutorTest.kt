/*
 * Checks that DbTaskExecutor runs queued AsyncDbTask bodies in the order they were submitted, on
 * threads other than the test's main thread, and delivers each DbCallback on the main thread.
 * Because the main looper is paused, callbacks run only when the test idles it in its polling
 * loop.
 */
package org.velreren.basecore.db

import android.app.Application
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode

/**
 * Database tasks handed to DbTaskExecutor (as the passport cache saves its user) run in order off the main
 * thread, and each one's callback then runs on the main thread.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@LooperMode(LooperMode.Mode.PAUSED)
class DbTaskExecutorTest {

    @Test
    fun tasksRunInOrderOffTheMainThreadThenCallBackOnIt() {
        val main = Thread.currentThread()
        // Both lists are synchronized because task bodies append from worker threads while
        // callbacks append on the main thread.
        val log = java.util.Collections.synchronizedList(mutableListOf<String>())
        val workers = java.util.Collections.synchronizedList(mutableListOf<Thread>())
        for (i in 1..3) {
            DbTaskExecutor.execute(object : AsyncDbTask(DbCallback {
                assertEquals(main, Thread.currentThread())
                log += "done $i"
            }) {
                override fun doTask() {
                    workers += Thread.currentThread()
                    log += "task $i"
                }
            })
        }
        // Polls for up to 10 s until all six entries (three tasks, three callbacks) arrive; each
        // pass idles the paused main looper so posted callbacks run, then sleeps briefly.
        val end = System.currentTimeMillis() + 10_000
        while (log.size < 6 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }

        assertEquals(listOf("task 1", "task 2", "task 3"), log.filter { it.startsWith("task") })
        assertEquals(listOf("done 1", "done 2", "done 3"), log.filter { it.startsWith("done") })
        workers.forEach { assertNotEquals(main, it) }
    }
}

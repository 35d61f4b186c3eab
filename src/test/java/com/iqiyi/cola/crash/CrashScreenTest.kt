package com.iqiyi.cola.crash

import android.app.Application
import android.widget.TextView
import com.iqiyi.cola.R
import com.iqiyi.cola.tinker.util.AppHolder
import com.iqiyi.cola.tinker.util.TinkerManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The crash job: the handler BaseApplication installs (TinkerManager.initCrashHandler) takes an uncaught
 * exception and opens CrashDialog, which offers restart or close and cannot be backed out of.
 * (Its buttons end the process, so they are not pressed here.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CrashScreenTest {

    @Test
    fun uncaughtExceptionOpensTheCrashScreenWithItsTwoChoices() {
        val app: Application = RuntimeEnvironment.getApplication()
        AppHolder.context = app
        val before = Thread.getDefaultUncaughtExceptionHandler()
        try {
            TinkerManager.initCrashHandler()
            Thread.getDefaultUncaughtExceptionHandler()!!
                .uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before)
        }

        val started = shadowOf(app).nextStartedActivity
        assertEquals(CrashDialog::class.java.name, started.component!!.className)

        val screen = Robolectric.buildActivity(CrashDialog::class.java, started).setup().get()
        assertEquals("应用崩溃了，是否要重启应用", screen.findViewById<TextView>(R.id.dialogTitle).text.toString())
        assertEquals("重启", screen.findViewById<TextView>(R.id.dialogPositiveButton).text.toString())
        assertEquals("关闭", screen.findViewById<TextView>(R.id.dialogNeutralButton).text.toString())
        screen.onBackPressed()
        assertFalse(screen.isFinishing)
    }
}

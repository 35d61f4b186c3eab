package com.iqiyi.cola.crash

import android.app.Application
import android.content.Intent
import android.widget.TextView
import com.iqiyi.cola.R
import com.iqiyi.cola.tinker.util.AppHolder
import com.iqiyi.cola.tinker.util.TinkerManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.security.Permission

/**
 * The crash job: the handler BaseApplication installs (TinkerManager.initCrashHandler) takes an uncaught
 * exception and opens CrashDialog, which offers restart or close and cannot be backed out of.
 * Its 重启 hands ProcessPhoenix the launcher activity to start again (MAIN + DEFAULT) and ends the process.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CrashScreenTest {

    private fun crashScreen(): CrashDialog {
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

        return Robolectric.buildActivity(CrashDialog::class.java, started).setup().get()
    }

    /** One test: the handler is installed once per JVM (TinkerManager keeps it), and the crash is made once. */
    @Test
    fun uncaughtExceptionOpensTheCrashScreenWhoseRestartStartsTheLauncherActivityAgain() {
        val screen = crashScreen()
        assertEquals("应用崩溃了，是否要重启应用", screen.findViewById<TextView>(R.id.dialogTitle).text.toString())
        assertEquals("重启", screen.findViewById<TextView>(R.id.dialogPositiveButton).text.toString())
        assertEquals("关闭", screen.findViewById<TextView>(R.id.dialogNeutralButton).text.toString())
        screen.onBackPressed()
        assertFalse(screen.isFinishing)

        // The host's part: the process ends once the restart is handed over (ProcessPhoenix exits); this JVM lives on.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        try {
            assertThrows(SecurityException::class.java) { screen.findViewById<TextView>(R.id.dialogPositiveButton).performClick() }
        } finally {
            System.setSecurityManager(null)
        }
        val phoenix = shadowOf(screen).nextStartedActivity
        val restart = phoenix.getParcelableArrayListExtra<Intent>("phoenix_restart_intents")!!.single()
        val launcher = screen.packageManager.resolveActivity(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(screen.packageName), 0)!!
        assertEquals(launcher.activityInfo.name, restart.component!!.className)
        assertTrue(screen.isFinishing)
    }
}

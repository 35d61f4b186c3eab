package com.iqiyi.cola.share

import android.app.Application
import android.content.pm.PackageInfo
import android.os.Looper
import android.support.v7.app.AppCompatActivity
import com.iqiyi.cola.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * The share dialog (ShareDialogFragment, as the web pages' COLA share opens it): a tap on a target whose app is
 * installed shares through the share SDK, reports the target's share type to the caller and closes; a target whose
 * app is missing says so and shares nothing.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ShareDialogTest {

    private val shared = mutableListOf<Int>()

    private fun show(): Pair<AppCompatActivity, ShareDialogFragment> {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val dialog = ShareDialogFragment.newInstance("Win VIP", "Play and win", "https://api.gameservice.example/icon.png",
                "https://api.gameservice.example/h5/lottery.html")
                .setShareResultListener(object : ShareDialogFragment.ShareResultListener {
                    override fun onShared(shareType: Int) {
                        shared.add(shareType)
                    }
                })
        dialog.show(activity.supportFragmentManager, "CommonShareDialogFragment")
        shadowOf(Looper.getMainLooper()).idle()
        return activity to dialog
    }

    private fun installed(pkg: String) {
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply { packageName = pkg })
    }

    @Test
    fun sharingToAnInstalledTargetReportsItsTypeAndCloses() {
        installed("com.tencent.mm")
        val (activity, dialog) = show()
        dialog.view!!.findViewById<android.view.View>(R.id.share_pyq).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(3), shared)
        assertFalse(dialog.isAdded)
        assertTrue(activity.supportFragmentManager.findFragmentByTag("CommonShareDialogFragment") == null)
    }

    @Test
    fun missingTargetAppSaysSoAndSharesNothing() {
        installed("com.tencent.mm")
        val (activity, dialog) = show()
        dialog.view!!.findViewById<android.view.View>(R.id.share_qq).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<Int>(), shared)
        assertEquals(activity.getString(R.string.cola_not_install), ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isAdded)
    }
}

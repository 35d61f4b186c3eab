/*
 * Drives ShareDialogFragment inside a Robolectric activity and checks what each target tap does.
 * show() builds a fresh activity and dialog and records every share type the dialog reports into
 * shared. installed() fakes which apps are present. ShareAction.shared holds the share actions the
 * tests read back, and each case clears it first so actions from earlier cases do not count. After
 * every click the main looper is idled so the click's posted work and the dismissal finish before
 * the asserts run.
 */
package com.iqiyi.cola.share

import android.app.Application
import android.content.pm.PackageInfo
import android.os.Looper
import android.support.v7.app.AppCompatActivity
import com.iqiyi.cola.R
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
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
 * The share dialog (ShareDialogFragment, as the web pages' COLA share opens it): a tap on any of its four targets
 * (WeChat, Moments, QQ, QZone) whose app is installed hands the page to the share SDK for that platform, reports the
 * target's share type to the caller and closes; a target whose app is missing says so and shares nothing.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ShareDialogTest {

    /**
     * Holds share types from every dialog shown in one test, in tap order; JUnit makes a new test
     * object per test method, so each case starts with an empty list.
     */
    private val shared = mutableListOf<Int>()

    /**
     * Uses a fixed title, description, icon URL and page URL, which the first test expects to find
     * on the share action.
     */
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
        // Idling lets the show transaction commit, so dialog.view exists when a test looks up a
        // target.
        shadowOf(Looper.getMainLooper()).idle()
        return activity to dialog
    }

    private fun installed(pkg: String) {
        // Registers a package by name only, through Robolectric's shadow package manager.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply { packageName = pkg })
    }

    @Test
    fun sharingToEachInstalledTargetGoesThroughTheShareSdkReportsItsTypeAndCloses() {
        // Only the WeChat and QQ packages are installed, yet all four targets are expected to
        // share, so Moments counts as present with the WeChat package and QZone with the QQ
        // package.
        installed("com.tencent.mm")
        installed("com.tencent.mobileqq")
        ShareAction.shared.clear()
        val targets = listOf(R.id.share_weixin to SHARE_MEDIA.WEIXIN, R.id.share_pyq to SHARE_MEDIA.WEIXIN_CIRCLE,
                R.id.share_qq to SHARE_MEDIA.QQ, R.id.share_qqspace to SHARE_MEDIA.QZONE)
        // Each target gets its own activity and dialog because a successful share closes the
        // dialog.
        for ((target, platform) in targets) {
            val (activity, dialog) = show()
            dialog.view!!.findViewById<android.view.View>(target).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // The newest action is the one this tap made.
            val share = ShareAction.shared.last()
            assertEquals(platform, share.platform)
            assertEquals("https://api.gameservice.example/h5/lottery.html", share.media.toUrl())
            assertEquals("Win VIP", share.media.title)
            assertEquals("Play and win", share.media.description)
            assertEquals("https://api.gameservice.example/icon.png", share.media.thumbImage.toUrl())
            assertFalse(dialog.isAdded)
            assertTrue(activity.supportFragmentManager.findFragmentByTag("CommonShareDialogFragment") == null)
        }
        // One action per tap, and the reported types follow the tap order: WeChat 2, Moments 3, QQ
        // 0, QZone 1.
        assertEquals(4, ShareAction.shared.size)
        assertEquals(listOf(2, 3, 0, 1), shared)
    }

    @Test
    fun missingTargetAppSaysSoAndSharesNothing() {
        // With only WeChat installed, the QQ tap finds its app missing.
        installed("com.tencent.mm")
        ShareAction.shared.clear()
        val (activity, dialog) = show()
        dialog.view!!.findViewById<android.view.View>(R.id.share_qq).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<Int>(), shared)
        assertTrue(ShareAction.shared.isEmpty())
        assertEquals(activity.getString(R.string.cola_not_install), ShadowToast.getTextOfLatestToast())
        // The dialog stays open after the missing-app toast.
        assertTrue(dialog.isAdded)
    }
}

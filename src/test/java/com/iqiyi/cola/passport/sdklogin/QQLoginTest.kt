package com.iqiyi.cola.passport.sdklogin

import android.app.Application
import android.os.Bundle
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * QQ sign-in as the app runs it: the caller sets LoginResultHolder's callback and starts QQAuthActivity (or
 * QQInfoActivity for the profile); the activity signs in through the QQ SDK stand-in and hands the result back.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class QQLoginTest {

    private fun run(activity: Class<out android.app.Activity>): Pair<Bundle?, Boolean> {
        var result: Bundle? = null
        var called = false
        LoginResultHolder.getInstance().callback = LoginCallback { bundle ->
            result = bundle
            called = true
        }
        val controller = Robolectric.buildActivity(activity).setup()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("the login result was never handed back", called)
        return Pair(result, controller.get().isFinishing)
    }

    @Test
    fun authActivityHandsBackOpenIdAndToken() {
        val (bundle, finishing) = run(QQAuthActivity::class.java)
        assertNotNull(bundle)
        assertFalse(bundle!!.getString("uid").isNullOrEmpty())
        assertFalse(bundle.getString("access_token").isNullOrEmpty())
        assertEquals("7776000", bundle.getString("expires_in"))
        assertTrue(finishing)
    }

    @Test
    fun sameInstallSignsInAsTheSameQqUser() {
        val first = run(QQAuthActivity::class.java).first!!.getString("uid")
        val second = run(QQAuthActivity::class.java).first!!.getString("uid")
        assertEquals(first, second)
    }
}

package org.velreren.android.video.ui.account.interflow

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import com.iqiyi.cola.R
import com.iqiyi.cola.host.PassportUi
import com.iqiyi.cola.host.waitFor
import com.iqiyi.passport.cache.PreferenceUtils
import com.iqiyi.passportsdk.login.AuthorizationCall
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.StandInServers

/**
 * AuthorizationActivity's token refresh: a third party (type 4) asking once the stored access token is past its
 * lifetime gets a new token bought with the stored refresh token; that new token then lives its own lifetime.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AuthorizationTokenRefreshTest {

    @get:Rule(order = 0)
    val servers = StandInServers()

    @get:Rule(order = 1)
    val ui = PassportUi(servers)

    private fun authorize(): String? {
        val call = AuthorizationCall().apply { type = 4; name = "Lucky Draw" }
        val intent = Intent(RuntimeEnvironment.getApplication(), AuthorizationActivity::class.java).putExtra("INTENT_LOGINCALL", call)
        val page = Robolectric.buildActivity(AuthorizationActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        page.findViewById<View>(R.id.tv_authorization_ok).performClick()
        waitFor("the token") { page.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        return shadowOf(page).resultIntent.getStringExtra("token")
    }

    @Test
    fun aTokenPastItsLifetimeIsRenewedWithTheRefreshToken() {
        val account = ui.signIn("13900139091")
        val first = authorize()
        // Two hours and a bit later: the stored token is past its lifetime.
        PreferenceUtils.saveLong("passport_save_time", System.currentTimeMillis() - 7201_000L,
                "com.iqiyi.passportsdk.SharedPreferences")

        val renewed = authorize()
        assertNotEquals(first, renewed)
        assertEquals("the renewed token stands for the same user", account.uid, ui.passport.accessTokens[renewed])

        // The renewed token lives its own lifetime: asked again, the app answers it without the server.
        assertEquals(renewed, authorize())
        assertEquals(2, ui.passport.accessTokens.size)
    }
}

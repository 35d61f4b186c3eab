package org.velreren.android.video.ui.account

import android.app.Application
import android.graphics.BitmapFactory
import android.view.View
import com.facebook.imagepipeline.bitmaps.SimpleBitmapReleaser
import com.facebook.imagepipeline.image.CloseableStaticBitmap
import psdk.view.PDV
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.backends.okhttp3.OkHttpNetworkFetcher
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.MemoryChunkType
import okhttp3.OkHttpClient
import com.iqiyi.cola.host.PassportUi
import com.iqiyi.cola.host.waitFor
import com.iqiyi.passport.api.PassportClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.StandInServers

/**
 * The QR login page (PhoneAccountActivity, action 11) as LoginUiHelper.launchPhoneAccount opens it with nobody signed
 * in: it asks the passport stand-in for a login token (gen_login_token), shows that token's QR picture, polls
 * is_token_login, and signs the account in once that account's phone has confirmed the token.
 *
 * Host part: Fresco keeps fetched bytes in native memory chunks, whose library cannot load on a desktop JVM, so the
 * image pipeline is started again over Java heap memory (same network fetcher kind, OkHttp), decoding with
 * BitmapFactory into a new bitmap (Robolectric's decoder does not decode into the pooled bitmap Fresco hands it); and Robolectric
 * attaches the page's views before it shows the window and never tells a drawee the window became visible (a device
 * does in its first traversal), so the QR view's drawable is told it shows until the picture is in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class QrLoginPageTest {

    @get:Rule(order = 0)
    val servers = StandInServers()

    @get:Rule(order = 1)
    val ui = PassportUi(servers)

    private val app get() = RuntimeEnvironment.getApplication()

    private fun launch(actionId: Int): PhoneAccountActivity {
        Fresco.shutDown()
        Fresco.initialize(app, ImagePipelineConfig.newBuilder(app).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
            .setNetworkFetcher(OkHttpNetworkFetcher(OkHttpClient()))
            .setImageDecoder { encoded, _, quality, _ ->
                CloseableStaticBitmap(BitmapFactory.decodeStream(encoded.inputStream), SimpleBitmapReleaser.getInstance(),
                    quality, encoded.rotationAngle)
            }
            .build())
        return ui.launch(actionId)
    }

    @Test
    fun qrPageShowsTheTokenAndSignsInOnceThePhoneConfirms() {
        val account = ui.passport.addAccount("86", "13900139071", "pw-1")
        val page = launch(11)

        val qr = page.findViewById<PDV>(AccountResources.id.iv_qrlogin)
        waitFor("the QR picture of a login token shown") {
            qr.topLevelDrawable?.setVisible(true, false)
            page.findViewById<View>(AccountResources.id.tv_qrlogin_tip).visibility == View.VISIBLE
        }
        val token = ui.passport.qrPicturesServed.single()
        assertTrue(ui.passport.qrTokens.containsKey(token))
        assertFalse(PassportClient.isLoggedIn())

        assertTrue(ui.passport.confirmQrToken(token, account))
        waitFor("the QR sign-in") { PassportClient.isLoggedIn() }
        assertEquals(account.uid, PassportClient.getUserInfo().loginResponse.getUid())
        waitFor("the page to close") { page.isFinishing }
    }
}

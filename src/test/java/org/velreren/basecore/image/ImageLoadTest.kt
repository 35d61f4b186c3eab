package org.velreren.basecore.image

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import standin.AppApiServer
import standin.StandInServers
import java.io.ByteArrayOutputStream

/**
 * The image loading job: ImageLoader set up as an app does (ImageLoader.init with its config; Fresco off, as
 * its native decoders cannot load here, so the dispatcher picks the OkHttp loader), then ImageLoader.loadImage
 * fetches a picture from the stand-in server and hands the decoded bitmap to the listener; a missing picture
 * ends in onFailure.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@LooperMode(LooperMode.Mode.PAUSED)
class ImageLoadTest {

    @get:Rule
    val servers = StandInServers()

    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val results = mutableListOf<String>()

    private val listener = object : AbstractImageLoader.LoadListener {
        override fun onSuccess(bitmap: Bitmap, url: String) { results += "success ${bitmap.width}x${bitmap.height}" }
        override fun onFailure(failReason: Int) { results += "failure" }
    }

    private fun load(url: String) {
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(12, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        servers.https.route("/img/avatar.png") { AppApiServer.Reply(200, png, "image/png") }
        ImageLoader.init(ImageLoaderConfig.ImageLoaderConfigBuilder(app).setFrescoEnabled(false).build())

        ImageLoader.loadImage(app, url, false, listener)

        val end = System.currentTimeMillis() + 15_000
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun pictureFromTheServerReachesTheListener() {
        load("https://api.gameservice.example/img/avatar.png")

        assertEquals(listOf("success 12x8"), results)
    }

    @Test
    fun missingPictureEndsInFailure() {
        load("https://api.gameservice.example/img/none.png")

        assertEquals(listOf("failure"), results)
    }
}

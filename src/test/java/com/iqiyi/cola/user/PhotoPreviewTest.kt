package com.iqiyi.cola.user

import android.app.Application
import android.os.Environment
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.Button
import com.iqiyi.cola.R
import com.iqiyi.cola.host.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.AppApiServer
import standin.StandInServers
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO

/**
 * The photo preview (PhotoPreviewActivity.launch with saving allowed): the picture loads from its URL, and
 * "save" writes it to external storage under its file name and says so.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
// Saving also puts the picture in the gallery (MediaStore.insertImage), which decodes it with ImageDecoder: real
// graphics, not Robolectric's legacy stand-in.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoPreviewTest {

    @get:Rule
    val servers = StandInServers()

    @Test
    fun previewsAPictureAndSavesIt() {
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", it) }
        servers.https.route("/pic/face42.png") { AppApiServer.Reply(200, png.toByteArray(), "image/png") }

        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        PhotoPreviewActivity.launch(host, View(host), "https://api.gameservice.example/pic/face42.png", true)
        val preview = Robolectric.buildActivity(PhotoPreviewActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        waitFor("the picture") { preview.findViewById<android.widget.ImageView>(R.id.photoPreview).drawable != null && preview.findViewById<View>(R.id.contentLoadingError).visibility == View.GONE }

        val save = preview.findViewById<Button>(R.id.photoSave)
        assertEquals(View.VISIBLE, save.visibility)
        save.performClick()
        val saved = File(Environment.getExternalStorageDirectory(), "face42.png")
        waitFor("the saved picture") { saved.length() > 0 }
        waitFor("the saved notice") { preview.findViewById<View>(R.id.layout_save).visibility == View.VISIBLE }
        assertTrue(saved.isFile)
    }
}

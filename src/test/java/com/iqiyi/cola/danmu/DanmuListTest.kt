package com.iqiyi.cola.danmu

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import com.google.gson.GsonBuilder
import com.iqiyi.cola.models.User
import com.iqiyi.converter.gson.GsonConverterFactory
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.net.createClient
import com.iqiyi.net.toResult
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import standin.LotteryRoutes
import standin.StandInServers

/**
 * Danmu: a text and an audio danmu sent through DanmuApi, the list from /v1/barrage/list turned into rows
 * by DanmuEmitter and scrolled by DanmuNativeView's drawer, as IncomeCallFragment joins them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DanmuListTest {

    @get:Rule
    val servers = StandInServers()

    private val routes = LotteryRoutes()

    /**
     * Registering BooleanAdapter for the primitive boolean type routes every boolean response
     * field through it; each call is later unwrapped with toResult(false).
     */
    private fun api(): DanmuApi = Retrofit.Builder()
            .baseUrl(ApiConfig.baseUrl)
            .client(createClient())
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder()
                    .registerTypeAdapter(Boolean::class.javaPrimitiveType, BooleanAdapter()).create()))
            .addCallAdapterFactory(RxCallAdapterFactory.create())
            .build()
            .create(DanmuApi::class.java)

    @Test
    fun sentDanmuComeBackInTheListAndScrollLeft() {
        routes.install(servers.https)
        val api = api()
        // Content type 0 is the text danmu; the list check below expects it back first.
        api.sendMessage(0, "你好", 0).toResult(false).blockingGet()
        val audio = MultipartBody.Part.createFormData("file", "voice.aac",
                RequestBody.create(MediaType.parse("audio/aac"), ByteArray(64)))
        // Type 4 with empty text carries the audio; the duration 7 comes back as
        // AudioDanmu.audioDuration.
        api.sendAudioMessage(4, "", audio, 7).toResult(false).blockingGet()
        assertEquals(listOf("voice.aac:64"), routes.danmuAudioFiles)

        val models = api.getBarrageList().toResult(false).blockingGet()
        // The list returns the danmus in send order, so the types read [0, 4].
        assertEquals(listOf(0, 4), models.map { it.contentType })

        val icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
        // The emitter's layout is sized to 750 x 1334 before any rows are built, since rows are
        // created against that layout.
        DanmuEmitter.updateLayout(750, 1334)
        // A user with colaId "-1" is passed in, and the same 8 x 8 bitmap serves as both icons.
        val danmus = DanmuEmitter.createDanmuRows(User(colaId = "-1"), models, icon, icon)
        assertTrue(danmus.any { it is TextDanmu && it.text == "你好" })
        assertTrue(danmus.any { it is AudioDanmu && it.audioDuration == 7 })

        val view = DanmuNativeView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().build())
        // The drawer width matches the emitter's 750 so that positions share one scale.
        view.danmuDrawer.updateLayout(750)
        view.danmuDrawer.isScrolling = false
        view.addDanmus(danmus)
        val text = danmus.first { it is TextDanmu }
        val start = text.positionX
        val canvas = Canvas(Bitmap.createBitmap(750, 1334, Bitmap.Config.ARGB_8888))
        repeat(3) { view.draw(canvas) }

        // Each draw shifts the text row left by its own height, so after three draws positionX =
        // start - 3 * height; with a height of 40 that is start - 120, checked within 0.01.
        assertEquals(start - 3 * text.height, text.positionX, 0.01f)
    }

    @Test
    fun emptyTextDanmuIsRefused() {
        routes.install(servers.https)
        // A successful send maps to "sent" and an error maps to its message, or "" when the
        // message is null, so the comparison below tells the two cases apart.
        val error = api().sendMessage(0, "", 0).toResult(false).map { "sent" }
                .onErrorReturn { it.message ?: "" }.blockingGet()
        assertEquals("content is empty", error)
    }
}

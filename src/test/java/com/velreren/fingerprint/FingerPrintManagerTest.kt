/*
 * Checks the FingerPrintManager singleton against FingerPrintStorage on a Robolectric application.
 * FingerPrintHasher.clearCache runs before each test, so every case starts with nothing kept. The
 * asynchronous getFingerPrint returns at once and reports later through a callback that counts
 * down a latch. The synchronous overloads are then read back to see which stored copy wins.
 */
package com.velreren.fingerprint

import android.app.Application
import com.velreren.device.fingerprint.core.FingerPrintCallback
import com.velreren.device.fingerprint.storage.FingerPrintStorage
import com.velreren.device.fingerprint.util.FingerPrintHasher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The device fingerprint lookup order of FingerPrintManager: memory, settings, file, then a request; what the
 * request brings is kept for the next start.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FingerPrintManagerTest {

    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun forgetEverything() {
        FingerPrintHasher.clearCache(app)
    }

    @Test
    fun withNothingStoredTheRequestAnswersAndItsValueIsKept() {
        // The latch blocks for up to 10 seconds for onSuccess; onFail does nothing, so a failure
        // shows up as the await timing out.
        val latch = CountDownLatch(1)
        var got: String? = null
        val immediate = FingerPrintManager.getInstance().getFingerPrint(app, object : FingerPrintCallback<String> {
            override fun onSuccess(result: String) {
                got = result
                latch.countDown()
            }

            override fun onFail(msg: String) = Unit
        })

        // With nothing stored, the immediate return is the empty string and the value arrives only
        // through the callback. It must then be in both settings and file, and be served
        // synchronously.
        assertEquals("", immediate)
        assertTrue(latch.await(10, TimeUnit.SECONDS))
        assertTrue(!got.isNullOrEmpty())
        assertEquals(got, FingerPrintStorage(app).dfp)
        assertEquals(got, FingerPrintStorage(app).dfpFromFile)
        assertEquals(got, FingerPrintManager.getInstance().getFingerPrint(app))
    }

    @Test
    fun settingsComeBeforeTheFileAndTheFileServesWhenSettingsAreEmpty() {
        val storage = FingerPrintStorage(app)
        storage.saveDfpToFile("from-file")
        assertEquals("from-file", FingerPrintManager.getInstance().getFingerPrint(app))

        // Once settings hold a value, it wins over the file, which still holds from-file.
        storage.saveDfp("from-settings")
        assertEquals("from-settings", FingerPrintManager.getInstance().getFingerPrint(app))
        // The settings-only read never falls back to the file.
        FingerPrintHasher.clearCache(app)
        storage.saveDfpToFile("from-file")
        assertEquals("", FingerPrintManager.getInstance().getFingerPrintFromStorage(app))
    }
}

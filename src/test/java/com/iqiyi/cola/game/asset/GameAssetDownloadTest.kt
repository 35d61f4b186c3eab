package com.iqiyi.cola.game.asset

import android.app.Application
import android.os.Looper
import com.iqiyi.cola.log.Logger
import io.reactivex.schedulers.Schedulers
import com.liulishuo.okdownload.OkDownloadProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.GameRoutes
import standin.StandInServers
import java.io.File

/**
 * The game asset job: GameAssetManager reads the game index into the Room game database, then for a game
 * asks the server for its version, downloads its zip from the upgradeUrl with OkDownload, checks the zip's
 * MD5 against the name in the URL, unzips it into the cache and checks the files md5List.json names.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GameAssetDownloadTest {

    @get:Rule
    val servers = StandInServers()
    private val games = GameRoutes()
    private lateinit var app: Application

    @Before
    fun setUp() {
        games.install(servers.https)
        games.publishGame(31, "Tanks", "3", 0, 2, mapOf("main.lua" to "print('tanks')", "res/map.json" to "{}"))
        app = RuntimeEnvironment.getApplication()
        // As the Application does at start.
        Logger.init(app)
        // What Android does at start for the OkDownload library: its provider hands it the context.
        Robolectric.setupContentProvider(OkDownloadProvider::class.java)
    }

    private class Result : GameAssetManager.Callback2 {
        var detail: GameDetail? = null
        var errorCode: Int? = null
        var progressed = false
        override fun onComplete(gameDetail: GameDetail, roleInfoList: ArrayList<RoleInfo>) { detail = gameDetail }
        override fun onProgress(progress: Float, downloaded: Long, total: Long) { progressed = true }
        override fun onError(code: Int, throwable: Throwable) { errorCode = code }
    }

    private fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        assertTrue(condition())
    }

    @Test
    fun downloadsChecksAndUnzipsAGame() {
        val manager = GameAssetManager.getInstance(app)
        manager.loadNewGameIndex().subscribeOn(Schedulers.io()).blockingGet()
        val stored = io.reactivex.Single.fromCallable { GameMetaDatabase.getInstance(app).gameDetailDao.findById(31)!! }
                .subscribeOn(Schedulers.io()).blockingGet()
        assertNotNull(stored)
        assertEquals("Tanks", stored.gameName)

        val result = Result()
        manager.fetchGameDetail(31, result)
        await { result.detail != null || result.errorCode != null }

        assertNull(result.errorCode)
        assertEquals(31, result.detail!!.gameId)
        assertTrue(games.game(31).downloads.get() > 0)
        val dir = File(app.externalCacheDir ?: app.cacheDir, "31")
        assertEquals("print('tanks')", File(dir, "main.lua").readText())
        assertTrue(File(dir, "res/map.json").exists())
        assertEquals(dir.absolutePath, result.detail!!.loadPath!![0])
    }

    @Test
    fun aZipWhoseMd5DoesNotMatchIsDropped() {
        // A game not downloaded before (OkDownload's store keeps a finished download as done).
        games.publishGame(32, "Chess", "1", 0, 2, mapOf("main.lua" to "print('chess')"))
        games.corruptDownloads = true
        val manager = GameAssetManager.getInstance(app)
        manager.loadNewGameIndex().subscribeOn(Schedulers.io()).blockingGet()

        val result = Result()
        manager.downloadGame(32, result)
        await { result.detail != null || result.errorCode != null }

        assertEquals(1, result.errorCode)
        val cache = app.externalCacheDir ?: app.cacheDir
        assertTrue(!File(cache, "32.zip").exists())
        assertTrue(!File(cache, "32").exists())
    }
}

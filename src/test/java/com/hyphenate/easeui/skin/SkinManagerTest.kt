/*
 * Robolectric tests of SkinManager.loadSkin against an HTTPS route for /v1/goldShop/getResources
 * that records each resId asked for. The first test loads a known skin, checks that it was fetched
 * once and stored in the skin database, then takes the servers offline and expects the same skin
 * with no new request. The second test asks for an id the catalog lacks and expects a default with
 * resId 0, no URL and no stored row.
 */
package com.hyphenate.easeui.skin

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import com.iqiyi.cola.log.Logger
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.AppApiServer
import standin.StandInServers
import java.util.concurrent.Callable
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

/**
 * Chat bubble skins: SkinManager.loadSkin asks /v1/goldShop/getResources?resId= for a skin it has not
 * stored, keeps it in the skin Room database, and answers later from that database without the server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SkinManagerTest {

    @get:Rule
    val servers = StandInServers()

    /** The gold shop's skin catalog the stand-in serves, and the resIds asked for. */
    private val catalog = listOf(
        SkinResource(resId = 7, resUrl = "https://img.example/skin7.png", txtColor = "#FF0000"),
        SkinResource(resId = 8, resUrl = "https://img.example/skin8.png", txtColor = "#00FF00"))
    /**
     * Filled by the route handler and read by the test, so a concurrent list is used.
     */
    private val asked = CopyOnWriteArrayList<String>()

    @Before
    fun startLogging() {
        // GameAppBase starts the logger before anything else runs.
        Logger.init(RuntimeEnvironment.getApplication())
    }

    private fun serveCatalog() {
        servers.https.route("/v1/goldShop/getResources") { r ->
            val resId = r.param("resId")
            // A request without resId is recorded as "all" and gets the whole catalog. With a
            // resId, only the matching skin is returned, so an unknown id gets an empty list.
            asked.add(resId ?: "all")
            AppApiServer.ok(catalog.filter { resId == null || it.resId.toString() == resId })
        }
    }

    @Test
    fun skinIsFetchedOnceStoredAndThenServedFromTheDatabase() {
        serveCatalog()
        val app = RuntimeEnvironment.getApplication()
        val manager = SkinManager.getInstance(app)

        val first = manager.loadSkin(8).blockingFirst()
        assertEquals("https://img.example/skin8.png", first.resUrl)
        assertEquals(listOf("8"), asked)
        // The DAO is queried on another thread because Room, by default, rejects queries made on
        // the main thread, which is where the test runs.
        val stored = Executors.newSingleThreadExecutor().submit(Callable {
            SkinResourceDatabase.getInstance(app).skinDao().getResource(8)
        }).get()
        assertEquals("#00FF00", stored!!.txtColor)

        // Once offline, a second load that still returns skin 8 while asked stays ["8"] shows that
        // the answer came from the database.
        servers.goOffline()
        val again = manager.loadSkin(8).blockingFirst()
        assertEquals("https://img.example/skin8.png", again.resUrl)
        assertEquals(listOf("8"), asked)
    }

    @Test
    fun unknownSkinGivesAnEmptyDefaultAndStoresNothing() {
        serveCatalog()
        val app = RuntimeEnvironment.getApplication()

        val skin = SkinManager.getInstance(app).loadSkin(99).blockingFirst()
        // The empty catalog answer gives a skin with resId 0 and no URL, not an error.
        assertEquals(0, skin.resId)
        assertNull(skin.resUrl)
        val stored = Executors.newSingleThreadExecutor().submit(Callable {
            SkinResourceDatabase.getInstance(app).skinDao().getResource(99)
        }).get()
        // An unknown id leaves no row behind, so a later load would ask the server again.
        assertNull(stored)
    }
}

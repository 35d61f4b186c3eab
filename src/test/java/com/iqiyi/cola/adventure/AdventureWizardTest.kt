package com.iqiyi.cola.adventure

import android.content.Context
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.EditText
import com.iqiyi.cola.R
import com.iqiyi.cola.game.asset.GameAssetManager
import com.iqiyi.cola.host.SignedInApp
import com.iqiyi.cola.host.find
import com.iqiyi.cola.host.waitFor
import com.iqiyi.cola.supercompetition.jumpFromType
import com.iqiyi.net.ApiConfig
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.AdventureRoutes
import standin.GameRoutes
import standin.StandInServers

/**
 * The adventure wizard past its reward page (jump type 1026): the game page lists /v1/adventure/gameList, a picked
 * game is opened by its deep link with the adventure; once that game has been played the preview page shows the
 * adventure (/v1/adventure/preview) and publishing it (/v1/adventure/publish) opens my adventures.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SignedInApp::class)
class AdventureWizardTest {

    @get:Rule
    val servers = StandInServers()

    private val routes = AdventureRoutes()

    private fun clickable(v: View): View = if (v.hasOnClickListeners()) v else clickable(v.parent as View)

    @Test
    fun pickedGameIsPlayedThenTheAdventureIsPublished() {
        val app = RuntimeEnvironment.getApplication()
        routes.install(servers.https)
        val games = GameRoutes().install(servers.https)
        ApiConfig.baseUrl = "https://api.gameservice.example"
        games.publishGame(31, "Tanks", "1", 0, 0, mapOf("main.lua" to "tanks"))
        GameAssetManager.getInstance(app).loadNewGameIndex().subscribeOn(Schedulers.io()).blockingGet()
        routes.game("31", "Tanks", "https://img.example/tanks.png")
        routes.game("32", "Race", "https://img.example/race.png")

        val from = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        from.jumpFromType(1026)
        val controller = Robolectric.buildActivity(AdventureStepActivity::class.java, shadowOf(from).nextStartedActivity).setup()
        val activity = controller.get()
        val pager = activity.findViewById<ViewPager>(R.id.viewpager)
        var edit: EditText? = null
        waitFor("the reward page") { edit = activity.findViewById(R.id.item_edit); edit != null }
        edit!!.setText("学猫叫三声")
        activity.findViewById<View>(R.id.bt_next).performClick()
        waitFor("the game page") { pager.currentItem == 1 }
        val adventureId = routes.of(null).single()["adventureId"] as Int

        val gamePage = activity.supportFragmentManager.fragments.filterIsInstance<AdventureStepOneFragment>().single().view!!
        waitFor("the game list") { find(gamePage, "Tanks") != null }
        clickable(find(gamePage, "Tanks")!!).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        gamePage.findViewById<View>(R.id.bt_next).performClick()
        waitFor("the game opened") { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals("cola://com.iqiyi.cola/game?gameId=31&adventureId=$adventureId",
                shadowOf(activity).nextStartedActivity.dataString)

        // Back from the game, which the server now knows was played for this adventure.
        routes.played(adventureId, "31")
        controller.pause().resume()
        waitFor("the preview page") { pager.currentItem == 2 }
        val preview = activity.supportFragmentManager.fragments.filterIsInstance<AdventureStepThreeFragment>().single().view!!
        waitFor("the preview") { find(preview, "大冒险获胜条件：在Tanks中赢过我") != null }
        preview.findViewById<View>(R.id.bt_next).performClick()
        waitFor("my adventures") { shadowOf(activity).peekNextStartedActivity() != null }

        assertEquals(MyAdventureActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(true, routes.of(null).single()["published"])
        assertNull(activity.getSharedPreferences("com.iqiyi.cola.main.ChatFragment", Context.MODE_PRIVATE)
                .getString("AdventureSecondStepFragmentAdventureId", null))
    }
}

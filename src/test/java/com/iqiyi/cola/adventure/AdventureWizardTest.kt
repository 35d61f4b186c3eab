package com.iqiyi.cola.adventure

import android.Manifest
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import com.iqiyi.cola.R
import com.iqiyi.cola.game.PreGameActivity
import com.iqiyi.cola.host.LauncherUser
import com.iqiyi.cola.host.ShadowServiceBinding
import com.iqiyi.cola.host.find
import com.iqiyi.cola.host.waitFor
import com.iqiyi.cola.match.OneVersusActivity
import com.iqiyi.cola.passport.PassportFacade
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication

/**
 * An adventure made from the home's activity card (jump type 1026) after an SMS sign-in from the launcher, on the
 * start's whole back end: the game page lists the games of the catalogue (/v1/adventure/gameList); the picked game
 * opens by its deep link with the adventure and is matched for it; once that game's room has ended on the game
 * server, the preview shows the adventure (/v1/adventure/preview), and publishing it (/v1/adventure/publish) opens my
 * adventures, which lists it. The game's end is played here as the game server would end it (the game itself runs in
 * the Cocos engine, a host here).
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowServiceBinding::class])
@LazyApplication(LazyApplication.LazyLoad.ON)
class AdventureWizardTest {

    @get:Rule
    val user = LauncherUser()

    /** The next test signs in anew (the passport keeps its session for the JVM's life). */
    @After
    fun signOut() {
        PassportFacade.logout()
        PassportFacade.setLoggedIn(false)
    }

    private fun clickable(v: View): View = if (v.hasOnClickListeners()) v else clickable(v.parent as View)

    @Test
    fun anAdventuresGameIsPlayedThenItIsPublishedAndListed() {
        val servers = user.servers
        servers.games.publishGame(31, "Tanks", "1", 0, 0, mapOf("main.lua" to "tanks")).icon = "https://img.example/tanks.png"
        servers.games.modules += mapOf("moduleType" to 4, "moduleDeliver" to "activity", "moduleList" to listOf(
                mapOf("actionType" to 1026, "title" to "大冒险")))
        // The user allowed the mic (the 1v1 page asks for it before matching).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val main = user.signIn("13900138131")
        val me = servers.https.users.values.single()["colaId"].asString
        user.tapTab("互动")
        var card: View? = null
        waitFor("the card 大冒险") { card = find(main.window.decorView, "大冒险")?.parent as? View; card != null }
        card!!.performClick()
        val wizard = user.open(main, AdventureStepActivity::class.java)
        val activity = wizard.get()
        val pager = activity.findViewById<ViewPager>(R.id.viewpager)
        var edit: EditText? = null
        waitFor("the reward page") { edit = activity.findViewById(R.id.item_edit); edit != null }
        edit!!.setText("学猫叫三声")
        activity.findViewById<View>(R.id.bt_next).performClick()
        waitFor("the game page") { pager.currentItem == 1 }

        val gamePage = activity.supportFragmentManager.fragments.filterIsInstance<AdventureStepOneFragment>().single().view!!
        waitFor("the catalogue's game") { find(gamePage, "Tanks") != null }
        clickable(find(gamePage, "Tanks")!!).performClick()
        gamePage.findViewById<View>(R.id.bt_next).performClick()
        waitFor("the game opened") { shadowOf(activity).peekNextStartedActivity() != null }
        wizard.pause()
        val pre = Robolectric.buildActivity(PreGameActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        waitFor("the 1v1 page") { pre.isFinishing }
        Robolectric.buildActivity(OneVersusActivity::class.java, shadowOf(pre).nextStartedActivity).setup()
        waitFor("the match request") { servers.match.matchRequests.isNotEmpty() }
        servers.match.matchFromElsewhere("2002", 31)
        val room = servers.match.rooms.values.single()
        servers.match.gameEnded(room.roomId, listOf(mapOf("colaId" to me, "winnerOrLoser" to 1), mapOf("colaId" to "2002", "winnerOrLoser" to -1)))

        // Back from the game: the preview, then publishing opens my adventures.
        wizard.resume()
        waitFor("the preview page") { pager.currentItem == 2 }
        val preview = activity.supportFragmentManager.fragments.filterIsInstance<AdventureStepThreeFragment>().single().view!!
        waitFor("the preview") { find(preview, "大冒险获胜条件：在Tanks中赢过我") != null }
        preview.findViewById<View>(R.id.bt_next).performClick()
        waitFor("my adventures") { shadowOf(activity).peekNextStartedActivity() != null }
        val mine = user.open(activity, MyAdventureActivity::class.java).get()
        val list = mine.findViewById<RecyclerView>(R.id.my_adventure_list)
        waitFor("the adventure listed") { find(list, "学猫叫三声") != null }
        assertEquals(true, servers.adventures.adventures.values.single().single()["published"])
    }
}

package com.iqiyi.cola.main

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.support.v7.widget.RecyclerView
import me.drakeet.multitype.MultiTypeAdapter
import com.iqiyi.cola.main.data.GameCard
import com.iqiyi.cola.main.data.SingleGamesData
import com.iqiyi.cola.game.api.model.ActivityDetailList
import com.hyphenate.easeui.EaseUI
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.host.ShadowServiceBinding
import com.iqiyi.cola.host.waitFor
import com.iqiyi.cola.login.LoginActivity
import com.iqiyi.cola.login.model.LoginSource
import com.iqiyi.cola.user.AgreementDialogFragment
import com.iqiyi.cola.vip.VipMainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import standin.MissionRoutes
import standin.LotteryRoutes
import standin.GameRoutes
import standin.PassportStandIn
import standin.StandInServers
import standin.UpdateRoutes

/**
 * MainActivity under the app's own Application once signed in (the legacy phone login against the passport
 * stand-in): the login is restored, the SDKs of initSdks start, the four tabs come up and switch; the
 * ACTION_TAB_SELECTION extras (current_tab, route_bundle) select what they name; ACTION_LOGOUT logs out of the
 * passport; the privacy agreement is shown (through DialogManager's queue) until it is agreed, then never again.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowServiceBinding::class])
class MainActivitySignedInTest {

    @get:Rule
    val servers = StandInServers()

    /**
     * Set in logIn before any test reads the codes it issued, its accounts or its logouts.
     */
    private lateinit var passport: PassportStandIn
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Order matters: the login source is rebuilt first, then the routes are installed, then the
     * login screen is built, since that screen calls the routes.
     */
    @Before
    fun logIn() {
        // Each test is a new process: the login source (one per process) is made again from this test's Application.
        (listOf(LoginSource::class.java) + LoginSource::class.java.declaredClasses).mapNotNull { c ->
            c.declaredFields.firstOrNull { it.name == "instance" } }.forEach { it.isAccessible = true; it.set(null, null) }
        (app as QYGameApp).loginSource = LoginSource.getInstance(app)
        passport = PassportStandIn.install(servers.https)
        UpdateRoutes().install(servers.https)
        val phone = "13900139101"
        val login = Robolectric.buildActivity(LoginActivity::class.java, Intent(app, LoginActivity::class.java)).setup().get()
        // Runs the posted UI work so the phone button is laid out and clickable.
        idle()
        login.findViewById<View>(R.id.loginPhoneButton).performClick()
        idle()
        login.findViewById<EditText>(R.id.loginPhone).setText(phone)
        login.findViewById<View>(R.id.loginGetCode).performClick()
        // The code page comes after the code request answers, so the test waits for it instead of
        // idling once.
        await("the code page") { login.findViewById<View>(R.id.loginCode) != null }
        login.findViewById<EditText>(R.id.loginCode).setText(passport.lastCodeFor("86", phone)!!)
        login.findViewById<View>(R.id.loginSubmit).performClick()
        // The login is done once the login page starts its next screen; that intent is consumed
        // and never launched, because each test starts MainActivity itself.
        await("the login") { shadowOf(login).peekNextStartedActivity() != null }
        shadowOf(login).nextStartedActivity
    }

    /**
     * The MainActivity controllers still alive; logOut destroys each one, so a test that closes
     * one itself removes it first.
     */
    private val started = mutableListOf<ActivityController<MainActivity>>()

    @After
    fun logOut() {
        // The activities are taken down before the logout, so they have closed before the user is
        // signed out.
        started.forEach { it.pause().stop().destroy() }
        var done = false
        (app as QYGameApp).loginSource.logout().subscribe({ done = true }, { done = true })
        await("the logout") { done }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls for up to 15 s of wall time, idling the main looper and sleeping 20 ms on each pass,
     * and throws an AssertionError naming what was awaited.
     */
    private fun await(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            idle()
            Thread.sleep(20)
        }
    }

    /**
     * Keeps the intent's action and extras and only sets the class; setup runs create, start and
     * resume. Four tabs and four pages mark the signed-in home, whereas the logged-out home has a
     * single page.
     */
    private fun start(intent: Intent): ActivityController<MainActivity> {
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent.setClass(app, MainActivity::class.java)).setup()
        started += controller
        val tabs = controller.get().findViewById<TabLayout>(R.id.tabs)
        val pager = controller.get().findViewById<ViewPager>(R.id.viewPager)
        await("the signed-in tabs") { tabs.tabCount == 4 && pager.adapter?.count == 4 }
        return controller
    }

    /**
     * The tab index goes in current_tab; route_bundle is added only when a path is given, as a
     * Bundle whose "path" holds it.
     */
    private fun tabSelection(tab: Int, path: String? = null) = Intent("com.iqiyi.cola.main.MainActivity.ACTION_TAB_SELECTION")
            .putExtra("current_tab", tab)
            .apply { if (path != null) putExtra("route_bundle", Bundle().apply { putString("path", path) }) }

    @Test
    fun tabsSwitchTheExtrasSelectWhatTheyNameAndLogoutLogsOut() {
        // Tab index 2 is 聊天 in the tab list asserted below.
        val controller = start(tabSelection(2))
        val main = controller.get()
        val pager = main.findViewById<ViewPager>(R.id.viewPager)
        val tabs = main.findViewById<TabLayout>(R.id.tabs)
        await("the chat tab of current_tab") { pager.currentItem == 2 }
        assertEquals(listOf("互动", "赢VIP", "聊天", "我的"), (0 until 4).map { tabs.getTabAt(it)!!.text.toString() })

        // A tap on a tab shows its page.
        ((tabs.getChildAt(0) as ViewGroup).getChildAt(3)).performClick()
        // The tab strip is the TabLayout's first child, so child 3 of it is the fourth tab, 我的,
        // which makes page 3 current.
        idle()
        assertEquals(3, pager.currentItem)

        // newIntent hands the intent to the running activity, so the same pager is checked again.
        controller.newIntent(tabSelection(0))
        await("home from current_tab") { pager.currentItem == 0 }
        // An intent with no action, only route_bundle, still switches tabs: win_vip selects page
        // 1.
        controller.newIntent(Intent().putExtra("route_bundle", Bundle().apply { putString("path", "win_vip") }))
        await("the VIP tab of route_bundle win_vip") { pager.currentItem == 1 }
        // The path vip starts VipMainActivity rather than selecting a tab, so the test waits for
        // the started activity.
        controller.newIntent(tabSelection(0, "vip"))
        await("the VIP centre of route_bundle vip") { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals(VipMainActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        val uid = passport.accountsByPhone["86:13900139101"]!!.uid
        controller.newIntent(Intent("com.iqiyi.cola.main.MainActivity.ACTION_LOGOUT"))
        await("the passport logout") { passport.loggedOut.isNotEmpty() }
        assertEquals(listOf(uid), passport.loggedOut)
        // A single page is the logged-out home.
        await("the logged-out home") { pager.adapter?.count == 1 }
    }

    @Test
    fun afterLoginTheSdksStartAndTheAgreementShowsOnce() {
        // Clears the stored agreement so this run counts as the first.
        app.getSharedPreferences("com.iqiyi.cola.agreement", 0).edit().clear().commit()
        val firstRun = start(Intent())
        val first = firstRun.get()
        val colaId = servers.https.users.values.single().get("colaId").asString
        // initSdks: the chat UI runs for the signed-in user.
        assertEquals(colaId, EaseUI.getInstance().currentUserId)
        await("the agreement") { first.supportFragmentManager.findFragmentByTag(AgreementDialogFragment::class.java.name) != null }
        val dialog = first.supportFragmentManager.findFragmentByTag(AgreementDialogFragment::class.java.name) as AgreementDialogFragment
        // The dialog fragment is added before its view exists, hence a second wait for its button.
        await("the agreement's button") { dialog.view?.findViewById<View>(R.id.agree) != null }
        dialog.view!!.findViewById<View>(R.id.agree).performClick()
        // Agreeing writes isagree to the agreement preferences, which decides whether the dialog
        // shows on later runs.
        await("the agreement stored") { app.getSharedPreferences("com.iqiyi.cola.agreement", 0).getBoolean("isagree", false) }
        await("the agreement closed") { first.supportFragmentManager.findFragmentByTag(AgreementDialogFragment::class.java.name) == null }
        // The app is closed and opened again: no agreement this time.
        started.remove(firstRun)
        firstRun.pause().stop().destroy()
        val second = start(Intent()).get()
        // The home's mask goes once it takes taps; only then would a queued agreement dialog have
        // had its chance to show.
        waitFor("the home open to taps") { second.findViewById<View>(R.id.mask_click).visibility == View.GONE }
        org.junit.Assert.assertNull(second.supportFragmentManager.findFragmentByTag(AgreementDialogFragment::class.java.name))
    }

    @Test
    fun homeShowsTheBannerGameCardsAndVideosAndAGameCardOpensItsGame() {
        MissionRoutes().install(servers.https)
        val games = GameRoutes().install(servers.https)
        games.publishGame(31, "Tanks", "3", 0, 0, mapOf("main.lua" to "print('tanks')"))
        games.publishGame(32, "Chess", "1", 0, 0, mapOf("main.lua" to "print('chess')"))
        // Three modules: type 6 as the banner, type 1 as the hot games and type 7 as the videos,
        // which the asserts below read as ActivityDetailList, SingleGamesData and GameCard.
        games.modules += mapOf("moduleType" to 6, "moduleDeliver" to "banner",
                "moduleList" to listOf(mapOf("actionType" to 2003, "param" to "", "picUrl" to "https://img.example/b1.png")))
        games.modules += mapOf("moduleType" to 1, "moduleName" to "Hot", "moduleDeliver" to "hot",
                "moduleList" to listOf(mapOf("gameId" to 31), mapOf("gameId" to 32)))
        games.modules += mapOf("moduleType" to 7, "moduleName" to "Videos", "moduleDeliver" to "video",
                "moduleList" to listOf(mapOf("gameId" to 32, "description" to "a chess video", "gamePicture" to "https://img.example/v.png",
                        "gameVideo" to "https://video.example/chess.mp4", "videoType" to 1)))

        val main = start(Intent()).get()
        val list = main.findViewById<RecyclerView>(R.id.swipe_target)
        // On a timeout the message also carries the latest toast and the adapter's items.
        try {
            await("the home modules") { (list.adapter as? MultiTypeAdapter)?.items?.any { it is GameCard } == true }
        } catch (e: AssertionError) {
            throw AssertionError("${e.message}; toast: ${org.robolectric.shadows.ShadowToast.getTextOfLatestToast()}; items: ${(list.adapter as? MultiTypeAdapter)?.items}")
        }
        val items = (list.adapter as MultiTypeAdapter).items
        assertEquals(listOf("https://img.example/b1.png"), items.filterIsInstance<ActivityDetailList>().single().bannerList.map { it.picUrl })
        assertEquals(listOf(31, 32), items.filterIsInstance<SingleGamesData>().single().gameDetails.map { it.gameId })
        // Only the video module becomes a GameCard: game 32 with its description.
        assertEquals(listOf(32 to "a chess video"), items.filterIsInstance<GameCard>().map { it.detail.gameId to it.detail.description })

        // Searches depth first for a nameTV TextView showing the name and returns its parent, the
        // cell that takes the click.
        fun cell(name: String): View? {
            fun find(v: View): View? = when {
                v is TextView && v.id == R.id.nameTV && v.text == name -> v.parent as View
                v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it)) }.firstOrNull()
                else -> null
            }
            return find(list)
        }
        // Waits for the card because the RecyclerView lays out its rows after the data arrives.
        await("the Chess card") { cell("Chess") != null }
        cell("Chess")!!.performClick()
        await("the game opened") { shadowOf(main).peekNextStartedActivity()?.data != null }
        // A game card opens its game by data URI with the game's id and source=1.
        assertEquals("cola://com.iqiyi.cola/game?gameId=32&source=1", shadowOf(main).nextStartedActivity.dataString)
    }

    @Test
    fun vipTabShowsTheServersGoldAndMissionsAndCollectsTheFallenGold() {
        MissionRoutes().install(servers.https).mission(2, 3, 5).name = "Play three games"
        val lottery = LotteryRoutes().install(servers.https)
        // What the server holds for this player: 120 gold, 4 pieces, and no collect yet (a whole cycle has fallen).
        lottery.player(servers.https.users.keys.single()).apply { goldNum = 120; ownPieces = 4 }

        val main = start(Intent()).get()
        val tabs = main.findViewById<TabLayout>(R.id.tabs)
        ((tabs.getChildAt(0) as ViewGroup).getChildAt(1)).performClick()
        await("the VIP tab") { main.findViewById<ViewPager>(R.id.viewPager).currentItem == 1 }
        // The VIP tab's page is the only VipFragment among the activity's fragments.
        val page = main.supportFragmentManager.fragments.filterIsInstance<VipFragment>().single()
        fun text(id: Int) = page.view!!.findViewById<TextView>(id).text.toString()
        // vip_region becomes visible once the server's gold data has arrived.
        await("the gold the server holds") { page.view?.findViewById<View>(R.id.vip_region)?.visibility == View.VISIBLE }
        assertEquals("120", text(R.id.jinbi_num))
        assertEquals("4", text(R.id.vip_num))
        await("the server's missions") { (page.view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter?.itemCount ?: 0) > 0 }
        // Reads the titles of the rows that are laid out, which the wait above ensures exist.
        assertEquals(listOf("Play three games"), (0 until page.view!!.findViewById<RecyclerView>(R.id.recyclerView).childCount).map {
            page.view!!.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(it).findViewById<TextView>(R.id.task_title)?.text.toString() })
        // The falling gold by the server's configs: 10 minutes at 1 a minute, then 20 at 2.
        assertEquals("可领取", text(R.id.collect_gold_text))
        // 10 minutes at 1 a minute is 10 and 20 minutes at 2 is 40, so 50 can be collected.
        assertEquals("50", text(R.id.collect_gold_text_num))

        page.view!!.findViewById<View>(R.id.collect_gold_aera).performClick()
        await("the collect on the server") { lottery.requests.contains("/v1/activity/goldLottery/collectGold") }
        // 120 held plus the 50 collected gives 170.
        await("the gold collected") { lottery.player(servers.https.users.keys.single()).goldNum == 170L }
    }
}

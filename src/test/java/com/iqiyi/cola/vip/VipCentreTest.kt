/*
 * Each test drives VipMainActivity under Robolectric against a VipRoutes instance served by
 * StandInServers. The test sets the route state (version type, missions, winners, rule text)
 * before the page opens, then checks both the views and what the routes recorded in gained,
 * joined, missions and requests. The rule order starts the servers before SignedInUser signs the
 * phone number in through them, and setUp installs the VIP routes on the same HTTPS server before
 * any activity is built. open() and missionRow() are the shared path: open blocks until mission
 * rows are there, and missionRow picks one row by its title. RxJava's global error hook is reset
 * after every test.
 */
package com.iqiyi.cola.vip

import android.os.Bundle
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.iqiyi.cola.R
import com.iqiyi.cola.host.SignedInApp
import com.iqiyi.cola.host.SignedInUser
import com.iqiyi.cola.host.find
import com.iqiyi.cola.host.stays
import com.iqiyi.cola.host.waitFor
import com.iqiyi.cola.supercompetition.PreCompetitionActivity
import com.iqiyi.cola.supercompetition.SuperCompetitionFragment2
import io.reactivex.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import standin.StandInServers
import standin.VipRoutes

/**
 * The VIP centre (VipMainActivity, /v1/vip/getCenterStage) for a signed-in player: version 2 lists the missions and
 * a doable one's reward is gained (/v2/vip/gainVipReward); version 1 lists them from the /v1 routes and its get
 * button opens the VIP status dialog, which joins the card draw (/v1/vip/joinLotteryVip), and its competition
 * mission opens that competition's page; the dialog's states.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SignedInApp::class)
class VipCentreTest {

    /**
     * Order 0 makes the servers exist before the signed-in user rule at order 1, which is handed
     * them.
     */
    @get:Rule(order = 0)
    val servers = StandInServers()

    /**
     * The cookie this sign-in yields is what the tests below put into a mission's satisfied,
     * joined and winners sets, each time alongside "guest".
     */
    @get:Rule(order = 1)
    val signedIn = SignedInUser(servers, "13800138066")

    /**
     * A fresh VipRoutes per test instance, so mission lists and recorded requests never carry over
     * from another test.
     */
    private val routes = VipRoutes()

    @Before
    fun setUp() {
        // Frames only as the test clock moves: the screen's endless pulse animations would otherwise never let idle() return.
        ShadowChoreographer.setPaused(true)
        // Installed before the first activity is built, so the page's first request already finds
        // these routes.
        routes.install(servers.https)
    }

    /**
     * Removes the error handler that leavingBeforeTheMissionsArriveLeavesThePageQuiet sets, so a
     * later test's Rx errors are not swallowed into a stale list.
     */
    @After
    fun resetRx() = RxJavaPlugins.reset()

    /** The mission rows under the time line, as the page shows them. */
    private fun missionRow(activity: VipMainActivity, title: String): View {
        // A missing container here throws, unlike the safe call open() uses while waiting.
        val container = activity.findViewById<ViewGroup>(R.id.missionContainer)
        // Rows without a missionTitleTV give null and never match; single() fails the test if no
        // row or two rows carry the title.
        return (0 until container.childCount).map { container.getChildAt(it) }
                .single { it.findViewById<TextView>(R.id.missionTitleTV)?.text?.toString() == title }
    }

    /**
     * Every test that uses this gets a page whose mission container already has more than one
     * child.
     */
    private fun open(): VipMainActivity {
        val activity = Robolectric.buildActivity(VipMainActivity::class.java).setup().get()
        waitFor("the missions") {
            // The container may not exist yet while the fragment is being added, so a null counts
            // as not ready rather than failing.
            activity.findViewById<ViewGroup>(R.id.missionContainer)?.let { it.childCount > 1 } == true
        }
        return activity
    }

    @Test
    fun versionTwoGainsADoableMissionsReward() {
        // Version 2 puts VipMainFragment on the page, as the next assertion checks.
        routes.versionType = 2
        routes.winner("", "小明赢得VIP月卡")
        routes.winner("", "小红赢得VIP月卡")
        // actionType 1 leaves the get button showing for this mission; actionType 0 on the next
        // one hides it, as checked below.
        routes.mission(1, "玩一局游戏").actionType = 1
        routes.mission(2, "完善资料").actionType = 0

        val activity = open()
        assertTrue(activity.supportFragmentManager.fragments.any { it is VipMainFragment })
        assertEquals(View.GONE, missionRow(activity, "完善资料").findViewById<View>(R.id.getTV).visibility)
        // Two winners were given, so the flipper is complete at two children; the first one shown
        // is the first added.
        waitFor("the winners") { activity.findViewById<ViewGroup>(R.id.flipper).childCount == 2 }
        assertEquals("小明赢得VIP月卡", activity.findViewById<ViewGroup>(R.id.flipper).getChildAt(0)
                .findViewById<TextView>(R.id.descTV).text.toString())

        missionRow(activity, "玩一局游戏").findViewById<View>(R.id.getTV).performClick()
        waitFor("the reward gained") { activity.findViewById<View>(R.id.slot1Complete).visibility == View.VISIBLE }

        // Exactly one gain was sent for one click.
        assertEquals(1, routes.gained.size)
        // The recorded gain ends with ":" and the mission id, here 1.
        assertTrue(routes.gained.single().endsWith(":1"))
        // The route marks the gained mission with actionType 2, and the page then hides that row's
        // get button.
        assertEquals(2, routes.missions[0].actionType)
        assertEquals(View.GONE, missionRow(activity, "玩一局游戏").findViewById<View>(R.id.getTV).visibility)
    }

    @Test
    fun leavingBeforeTheMissionsArriveLeavesThePageQuiet() {
        routes.versionType = 2
        routes.winner("", "小明赢得VIP月卡")
        routes.mission(1, "玩一局游戏")
        val errors = mutableListOf<Throwable>()
        // Errors Rx cannot deliver go into this list instead of the thread's default handler, so
        // the check below can see them.
        RxJavaPlugins.setErrorHandler { errors += it }
        val controller = Robolectric.buildActivity(VipMainActivity::class.java).setup()
        // Waits only for the fragment, not for the winners or missions, so the page is torn down
        // while they are still pending.
        waitFor("the page") { controller.get().supportFragmentManager.fragments.any { it is VipMainFragment } }

        // The user goes back within the page's half-second wait, before its winners and missions are shown.
        controller.pause().stop().destroy()
        // Any Rx error reaching the global handler after destroy lands in errors and fails this
        // check.
        stays("the closed page quiet") { errors.isEmpty() }
    }

    @Test
    fun ruleDialogKeepsItsTextWhenTheScreenIsRecreated() {
        routes.versionType = 2
        routes.ruleText = "每周一开奖，VIP卡随机发放"
        routes.mission(1, "玩一局游戏")
        routes.mission(2, "完善资料")
        val controller = Robolectric.buildActivity(VipMainActivity::class.java).setup()
        waitFor("the missions") {
            controller.get().findViewById<ViewGroup>(R.id.missionContainer)?.let { it.childCount > 1 } == true
        }
        controller.get().findViewById<View>(R.id.ruleArea).performClick()
        // Looked up again on each call, since the fragment manager can hand back a new instance
        // after the page changes.
        val rule = { controller.get().supportFragmentManager.findFragmentByTag("RuleDetailDialogFragment") as DialogFragment? }
        waitFor("the rule dialog") { rule()?.view != null }

        // The device turns while the rule shows: the screen is saved and taken down, then made again from what it saved.
        val saved = Bundle()
        // The state is saved before destroy so the bundle holds the fragment manager's state,
        // including the open rule dialog.
        controller.pause().stop().saveInstanceState(saved).destroy()
        // A new activity built from the saved bundle, as after a rotation; the rule text must come
        // back through the restored dialog, since the first activity is gone.
        val again = Robolectric.buildActivity(VipMainActivity::class.java).setup(saved).get()
        val restored = { again.supportFragmentManager.findFragmentByTag("RuleDetailDialogFragment") as DialogFragment? }
        waitFor("the rule dialog again") { restored()?.view != null }
        assertEquals("每周一开奖，VIP卡随机发放", restored()!!.view!!.findViewById<TextView>(R.id.ruleTV).text.toString())
    }

    @Test
    fun versionOneGetButtonJoinsTheCardDraw() {
        routes.versionType = 1
        // Mission 7 counts as satisfied for this player, so the get button is active in version 1.
        routes.mission(7, "连胜三局").apply { satisfied.add(signedIn.cookie); satisfied.add("guest") }

        val activity = open()
        assertTrue(activity.supportFragmentManager.fragments.any { it is VipFragment })
        // Version 1 asked for its missions on the /v1 route, not the version 2 one.
        assertTrue(routes.requests.contains("/v1/vip/getVipMission"))
        missionRow(activity, "连胜三局").findViewById<View>(R.id.getTV).performClick()
        val dialog = { activity.supportFragmentManager.findFragmentByTag("VipStatusDialogFragment") as DialogFragment? }
        waitFor("the joined state") { dialog()?.view?.let { find(it, "已参与抽奖") } != null }

        // The click joined the draw once: one entry in the mission's joined set.
        assertEquals(1, routes.missions[0].joined.size)
        assertEquals("1", dialog()!!.view!!.findViewById<TextView>(R.id.joinUserCount).text.toString())
        assertEquals("10", dialog()!!.view!!.findViewById<TextView>(R.id.vipCardCount).text.toString())
    }

    @Test
    fun statusDialogDropsItsLoadingViewOnceAnswered() {
        routes.versionType = 1
        routes.mission(7, "连胜三局").apply { satisfied.add(signedIn.cookie); satisfied.add("guest") }

        val activity = open()
        missionRow(activity, "连胜三局").findViewById<View>(R.id.getTV).performClick()
        val dialog = { activity.supportFragmentManager.findFragmentByTag("VipStatusDialogFragment") as DialogFragment? }
        waitFor("the joined state") { dialog()?.view?.let { find(it, "已参与抽奖") } != null }

        // Only the joined state is left in the dialog; the loading view is not drawn over it.
        val holder = dialog()!!.view!!.findViewById<FrameLayout>(R.id.holderFL)
        // A single child means the joined page took the place of the loading view, rather than
        // sitting on top of it.
        assertEquals(1, holder.childCount)
        assertEquals(null, holder.findViewById<View>(R.id.loadingIv))
    }

    @Test
    fun versionOneCompetitionMissionOpensItsCompetitionPage() {
        routes.versionType = 1
        (1..3).forEach { routes.mission(it, "任务$it") }
        // Missions 1 to 3 fill the list first; mission 4, with actionType 0 and activityId 2, is
        // the competition row whose actionTV opens PreCompetitionActivity.
        routes.mission(4, "超级锦标赛").apply { actionType = 0; activityId = 2 }

        val activity = open()
        missionRow(activity, "超级锦标赛").findViewById<View>(R.id.actionTV).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PreCompetitionActivity::class.java.name, intent.component!!.className)
        val page = Robolectric.buildActivity(PreCompetitionActivity::class.java, intent).setup().get()
        // Runs the main looper's pending work, such as the fragment transaction, so the content
        // fragment is attached before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(page.supportFragmentManager.findFragmentById(android.R.id.content) is SuperCompetitionFragment2)
    }

    @Test
    fun statusDialogShowsTheDrawStateTheServerTells() {
        routes.versionType = 2
        // Mission 3 has actionType 2 and an empty satisfied set, which the dialog shows as unmet.
        routes.mission(3, "未满足").actionType = 2
        // One second before now, so missions 4 to 6 have a draw that has already happened: 4
        // joined and won, 5 joined without winning, 6 never joined and has 2 pieces.
        val past = System.currentTimeMillis() - 1000
        routes.mission(4, "中奖").apply { drawTime = past; joined.add(signedIn.cookie); joined.add("guest"); winners.add(signedIn.cookie); winners.add("guest") }
        routes.mission(5, "未中奖").apply { drawTime = past; joined.add(signedIn.cookie); joined.add("guest") }
        routes.mission(6, "错过").apply { drawTime = past; vipPieceCount = 2 }
        val activity = open()

        fun shown(missionId: Int): View {
            val tag = "status$missionId"
            // Each mission gets its own tag, so the lookup below finds this dialog and not one
            // left open by an earlier call.
            VipStatusDialog().apply { setVipId(missionId) }.showAllowingStateLoss(activity.supportFragmentManager, tag)
            val holder = { (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?)?.view
                    ?.findViewById<FrameLayout>(R.id.holderFL) }
            waitFor("dialog $missionId answered") {
                // Ready once the holder's first child no longer contains the loading view, which
                // means the server's answer has replaced it.
                holder()?.getChildAt(0)?.let { it.findViewById<View>(R.id.loadingIv) == null } == true
            }
            // Each state's page takes the place of the one before it.
            return holder()!!.getChildAt(0)
        }

        assertEquals("未满足条件", shown(3).findViewById<TextView>(R.id.title).text.toString())
        // missions[0] is mission 3: opening its dialog did not join it to the draw.
        assertEquals(0, routes.missions[0].joined.size)
        assertEquals("恭喜中奖", shown(4).findViewById<TextView>(R.id.title).text.toString())
        assertEquals("未中奖", shown(5).findViewById<TextView>(R.id.title).text.toString())
        val miss = shown(6)
        assertEquals("错过抽奖", miss.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("x2", miss.findViewById<TextView>(R.id.vipPieceCount).text.toString())
        // A mission the server does not know: the network-error page.
        val error = shown(99)
        // Mission 99 is unknown to the routes, so the page shown has no title view.
        assertEquals(null, error.findViewById<View>(R.id.title))
    }
}

package com.iqiyi.cola.host

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Looper
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.main.MainActivity
import com.iqiyi.cola.main.SplashActivity
import com.iqiyi.cola.passport.PassportFacade
import com.iqiyi.passport.api.PassportClient
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.velreren.android.video.ui.account.AccountResources
import org.velreren.android.video.ui.account.PhoneAccountActivity
import standin.PassportStandIn
import standin.StandInServers

/**
 * Test harness (not the app's code), a rule for tests of jobs "after an SMS sign-in from the launcher". It runs the
 * start's whole back end around each test ([servers], StandInServers.whole()); [signIn] starts the app as the
 * launcher does (the manifest's QYGameApp, SplashActivity -> MainActivity; the test class takes
 * `@Config(shadows = [ShadowServiceBinding::class])` and `@LazyApplication(LazyApplication.LazyLoad.ON)`, as StartApp, so
 * the Application is made once the back end is up, as on a phone), waits for the signed-out home, taps 我的, and on
 * the passport login page that opens taps its SMS link, types the phone, asks for the code, types the code the
 * passport stand-in texted, and returns the signed-in MainActivity, back on top ([main]; [controller] drives it).
 * The steps stand alone too: [launch], [tapTab], [smsPage], [requestCode], [typeCode], [back].
 * Use: `@get:Rule val user = LauncherUser()`, then `val main = user.signIn("13900139001")`; a phone per test.
 * The host's part Robolectric lacks is played here: an activity started from MainActivity is built over it ([open];
 * MainActivity pauses), and when it is gone MainActivity resumes ([back]), an intent for it reaching onNewIntent
 * (the manifest makes it singleTask).
 */
class LauncherUser : TestRule {

    val servers: StandInServers = StandInServers.whole()

    lateinit var controller: ActivityController<MainActivity>
        private set
    private val opened = mutableListOf<ActivityController<out Activity>>()
    val main: MainActivity get() = controller.get()

    /** The passport stand-in on [servers] (the codes it texted: `lastCodeFor`). */
    lateinit var passport: PassportStandIn
        private set

    override fun apply(base: Statement, description: Description): Statement = servers.apply(object : Statement() {
        override fun evaluate() {
            passport = PassportStandIn.install(servers.https)
            try {
                base.evaluate()
            } finally {
                // The user leaves the app (its activities closed, MainActivity's onDestroy lets go of what it started) and is
                // signed out, as Settings does: this JVM's next test starts anew, signed out.
                if (opened.isNotEmpty()) {
                    opened.asReversed().forEach { it.close() }
                    (RuntimeEnvironment.getApplication() as QYGameApp).loginSource.logout().blockingGet()
                }
            }
        }
    }, description)

    /** The launcher intent through SplashActivity to MainActivity, up to the signed-out home (splash gone, tabs). */
    fun launch(): MainActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java,
                Screen.launcher("com.iqiyi.cola", SplashActivity::class.java.name)).setup()
        waitFor("MainActivity started") { shadowOf(splash.get()).peekNextStartedActivity() != null }
        val intent = shadowOf(splash.get()).nextStartedActivity
        check(intent.component?.className == MainActivity::class.java.name) { "the splash started $intent" }
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        // The splash finished itself: Android ends it once MainActivity is up (Robolectric would leave it started).
        splash.close()
        opened += controller
        waitFor("the signed-out home") { main.findViewById<View>(R.id.splashView).visibility == View.GONE }
        return main
    }

    /** The position of the tab titled [title] on MainActivity. */
    fun tab(title: String): Int {
        val tabs = main.findViewById<TabLayout>(R.id.tabs)
        return (0 until tabs.tabCount).first { tabs.getTabAt(it)!!.text == title }
    }

    /** Taps the tab titled [title] (a tap on its tab view, as a finger would). */
    fun tapTab(title: String) {
        (main.findViewById<TabLayout>(R.id.tabs).getChildAt(0) as ViewGroup).getChildAt(tab(title)).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The activity [from] started last (or the application, with NEW_TASK), built over it; MainActivity below pauses. */
    fun <T : Activity> open(from: Activity, cls: Class<T>): ActivityController<T> {
        val intent = shadowOf(from).nextStartedActivity ?: shadowOf(from.application).nextStartedActivity
        check(intent?.component?.className == cls.name) { "started $intent, not ${cls.name}" }
        if (from === main) controller.pause()
        return Robolectric.buildActivity(cls, intent).setup().also { opened += it; shadowOf(Looper.getMainLooper()).idle() }
    }

    /**
     * [page] over MainActivity gone (finished, or cleared by [intent], which started MainActivity): MainActivity back
     * on top, and [intent] handed to its onNewIntent, as Android does for the running singleTask activity it names.
     */
    fun back(page: ActivityController<out Activity>, intent: Intent? = null) {
        page.pause()
        if (intent != null) {
            check(main.packageManager.getActivityInfo(intent.component!!, 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
                "a new MainActivity for $intent (not singleTask)" }
            controller.newIntent(intent)
        }
        controller.resume()
        page.close()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** 我的 tapped on the signed-out home: the passport login page it opens, on its SMS page. */
    fun smsPage(): ActivityController<PhoneAccountActivity> {
        tapTab("我的")
        val page = open(main, PhoneAccountActivity::class.java)
        page.get().rightTextView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return page
    }

    /** [phone] (a passport account; made if new) typed on the SMS page and its code asked for; the code texted. */
    fun requestCode(page: PhoneAccountActivity, phone: String): String {
        passport.addAccount("86", phone, "pw-$phone")
        val texted = passport.outbox.size
        shown<EditText>(page, AccountResources.id.et_phone).setText(phone)
        shown<TextView>(page, AccountResources.id.tv_submit).performClick()
        waitFor("the code texted") { passport.outbox.size > texted }
        return passport.lastCodeFor("86", phone)!!
    }

    /** [code] typed into the six code boxes. */
    fun typeCode(page: PhoneAccountActivity, code: String) {
        val boxes = listOf(R.id.enter_pwd_block1, R.id.enter_pwd_block2, R.id.enter_pwd_block3,
                R.id.enter_pwd_block4, R.id.enter_pwd_block5, R.id.enter_pwd_block6)
        waitFor("the code page") { page.findViewById<EditText>(boxes[5]) != null }
        code.forEachIndexed { i, digit -> shown<EditText>(page, boxes[i]).setText(digit.toString()) }
    }

    /** The view [id] on the page shown (a page left behind keeps its hidden views). */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> shown(activity: Activity, id: Int): T {
        fun walk(v: View): View? = if (v.visibility != View.VISIBLE) null else if (v.id == id) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { walk(g.getChildAt(it)) } }
        return walk(activity.window.decorView) as T? ?: throw AssertionError("no view shown with id $id")
    }

    /** The whole sign-in from the launcher; the signed-in MainActivity, back on top, on the 我的 tab that was tapped. */
    fun signIn(phone: String): MainActivity {
        launch()
        val page = smsPage()
        typeCode(page.get(), requestCode(page.get(), phone))
        waitFor("the SMS sign-in") { PassportClient.isLoggedIn() && page.get().isFinishing }
        back(page)
        waitFor("the signed-in 我的") { PassportFacade.isLoggedIn() && main.findViewById<ViewPager>(R.id.viewPager).currentItem == tab("我的") }
        // The app's own login (/v1/user/login) follows the passport's; the app's session on the server ends the sign-in.
        waitFor("the app's session") { servers.https.sessions.isNotEmpty() }
        return main
    }
}

package com.iqiyi.cola.main

import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ScrollView
import android.widget.TextView
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.RecyclerView
import com.iqiyi.cola.R
import com.iqiyi.cola.host.LauncherUser
import com.iqiyi.cola.host.ShadowServiceBinding
import com.iqiyi.cola.host.find
import com.iqiyi.cola.host.waitFor
import com.iqiyi.cola.user.BaseUserProfileFragment
import com.iqiyi.cola.user.UserSettingActivity
import com.iqiyi.passport.api.PassportClient
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import org.velreren.android.video.ui.account.AccountResources
import org.velreren.android.video.ui.account.PhoneAccountActivity

/**
 * The screens within three touches of the start, on a phone of 360 x 740 dp drawn with native graphics, each step a
 * touch at the centre of what a finger taps: the privacy dialog over the signed-out home (同意), the home, 我的's login
 * page, its SMS page and the code page; signed in, 我的, each tab and Settings. On each screen every control shown
 * (a view that takes taps, a field, a text) has a size, lies on the screen (or inside a list or pager that scrolls
 * to it), and a touch at a control's centre reaches that control.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowServiceBinding::class], qualifiers = "w360dp-h740dp-xxhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScreenWalkTest {

    @get:Rule
    val user = LauncherUser()

    @Test
    fun theScreensWithinThreeTouchesOfTheStartFitAPhoneAndAnswerTouches() {
        val main = user.launch()
        waitFor("the privacy dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val privacy = ShadowDialog.getLatestDialog()
        fits("the privacy dialog", privacy.window!!.decorView)
        touch(find(privacy.window!!.decorView, "同意")!!)
        waitFor("the privacy dialog gone") { !privacy.isShowing }
        fits("the signed-out home", main.window.decorView)

        touch(tabView(main, "我的"))
        val page = user.open(main, PhoneAccountActivity::class.java)
        fits("the login page", page.get().window.decorView)
        touch(page.get().rightTextView)
        fits("the SMS page", page.get().window.decorView)
        val phone = "13900139301"
        user.passport.addAccount("86", phone, "pw-$phone")
        user.shown<EditText>(page.get(), AccountResources.id.et_phone).setText(phone)
        touch(user.shown(page.get(), AccountResources.id.tv_submit))
        waitFor("the code page") { page.get().findViewById<View>(R.id.enter_pwd_block6)?.isShown == true }
        fits("the code page", page.get().window.decorView)
        user.typeCode(page.get(), user.passport.lastCodeFor("86", phone)!!)
        waitFor("the SMS sign-in") { PassportClient.isLoggedIn() && page.get().isFinishing }
        user.back(page)
        val mine = { main.supportFragmentManager.fragments.filterIsInstance<BaseUserProfileFragment>().singleOrNull { it.isVisible } }
        waitFor("the signed-in 我的") { mine()?.view?.findViewById<View>(R.id.setting)?.isShown == true }
        fits("我的", main.window.decorView)

        val pager = main.findViewById<ViewPager>(R.id.viewPager)
        val tabs = main.findViewById<TabLayout>(R.id.tabs)
        for (i in 0 until tabs.tabCount) {
            touch(tabView(main, tabs.getTabAt(i)!!.text.toString()))
            waitFor("the tab ${tabs.getTabAt(i)!!.text}") { settled(pager) && pager.currentItem == i }
            fits("the tab ${tabs.getTabAt(i)!!.text}", main.window.decorView)
        }
        touch(tabView(main, "我的"))
        waitFor("我的 again") { settled(pager) }
        // What the tabs started on their way (the 赢VIP tab's own switch to itself) is not the page opened next.
        shadowOf(main).clearNextStartedActivities()
        touch(mine()!!.view!!.findViewById(R.id.setting))
        val settings = user.open(main, UserSettingActivity::class.java)
        waitFor("退出登录") { find(settings.get().window.decorView, "退出登录") != null }
        fits("Settings", settings.get().window.decorView)
    }

    /**
     * The pager has scrolled to its page and stopped (a touch while it scrolls only stops it, as on a phone). Robolectric
     * draws no frames, so each wait steps the scroll as a frame's drawing does (the host's part: computeScroll).
     */
    private fun settled(pager: ViewPager): Boolean {
        pager.computeScroll()
        return pager.scrollX == pager.currentItem * pager.width
    }

    private fun tabView(main: MainActivity, title: String): View {
        val tabs = main.findViewById<TabLayout>(R.id.tabs)
        return (tabs.getChildAt(0) as ViewGroup).getChildAt((0 until tabs.tabCount).first { tabs.getTabAt(it)!!.text == title })
    }

    private fun name(v: View): String {
        val id = if (v.id != View.NO_ID) try { "#" + v.resources.getResourceEntryName(v.id) } catch (e: Exception) { "" } else ""
        return v.javaClass.simpleName + id + ((v as? TextView)?.text?.takeIf { it.isNotBlank() }?.let { " \"$it\"" } ?: "")
    }

    private fun Rect.of(v: View): Rect {
        val at = IntArray(2).also { v.getLocationInWindow(it) }
        set(at[0], at[1], at[0] + v.width, at[1] + v.height)
        return this
    }

    /**
     * The view a touch at ([x], [y]) of the window reaches, as Android hands it on: children top-most first (by their
     * z, then their order), the first that takes taps or scrolls there.
     */
    private fun reached(g: ViewGroup, x: Int, y: Int): View? {
        for (c in (0 until g.childCount).map { g.getChildAt(it) }.sortedBy { it.z }.asReversed()) {
            if (c.visibility != View.VISIBLE || !Rect().of(c).contains(x, y)) continue
            (c as? ViewGroup)?.let { reached(it, x, y) }?.let { return it }
            if (c.isClickable || c.isLongClickable || c is RecyclerView || c is AbsListView || c is ScrollView ||
                    c is NestedScrollView || c is ViewPager) return c
        }
        return null
    }

    private fun reaches(root: View, v: View): Boolean {
        val r = Rect().of(v)
        var hit: View? = reached(root as ViewGroup, r.centerX(), r.centerY())
        while (hit != null && hit !== v) hit = hit.parent as? View
        return hit === v
    }

    /** Every control shown in [root] ([screen]) has a size, is on the screen, and a touch at its centre reaches it. */
    private fun fits(screen: String, root: View) {
        shadowOf(Looper.getMainLooper()).idle()
        val window = Rect(0, 0, root.width, root.height)
        val faults = ArrayList<String>()
        fun walk(v: View, bounds: Rect, scrolled: Boolean) {
            if (v.visibility != View.VISIBLE) return
            val r = Rect().of(v)
            val control = v.isClickable || v is EditText || (v is TextView && v.text.isNotBlank())
            if (control && (v.width == 0 || v.height == 0)) faults += "${name(v)} is 0 px"
            else if (control && !(if (scrolled) Rect.intersects(bounds, r) else bounds.contains(r))) faults += "${name(v)} at $r is off the screen $bounds"
            else if (v.isClickable && bounds.contains(r.centerX(), r.centerY()) && !reaches(root, v)) faults += "${name(v)} at $r is not reached by a touch"
            if (v !is ViewGroup) return
            // A list or pager shows the children inside it, and scrolls or pages to the others.
            val scrolls = v is RecyclerView || v is AbsListView || v is ScrollView || v is HorizontalScrollView || v is NestedScrollView || v is ViewPager
            val inside = if (scrolls) Rect(r).apply { intersect(bounds) } else bounds
            for (i in 0 until v.childCount) {
                val c = v.getChildAt(i)
                if (scrolls && !Rect.intersects(inside, Rect().of(c))) continue
                walk(c, inside, scrolled || scrolls)
            }
        }
        walk(root, window, false)
        if (faults.isNotEmpty()) throw AssertionError("$screen on 360 x 740 dp:\n" + faults.joinToString("\n"))
    }

    /** A finger's tap at the centre of [v]: down and up at that point of its window, handed on as Android does. */
    private fun touch(v: View) {
        waitFor("${name(v)} shown") { v.isShown && v.width > 0 && v.height > 0 }
        val root = v.rootView
        if (!reaches(root, v)) throw AssertionError("a touch at the centre of ${name(v)} reaches another view")
        val r = Rect().of(v)
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val e = MotionEvent.obtain(time, time, action, r.exactCenterX(), r.exactCenterY(), 0)
            root.dispatchTouchEvent(e)
            e.recycle()
        }
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/*
 * Hosts a two-page ViewPager whose page changes are driven by Counter events on the default
 * EventBus. The back button, the page listener and any other poster send Counter(0) or Counter(1),
 * and onReceiveEvent handles them. The handler moves the pager, records currentPage, starts one of
 * two title-flip animations built in onCreate and turns pager scrolling on or off. The activity
 * registers for events in onCreate and unregisters in onDestroy. onResume sizes and starts a
 * looping background animation, and onPause pauses it.
 */
package com.iqiyi.cola.competitionroom

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.FrameLayout
import com.github.florent37.kotlin.pleaseanimate.PleaseAnim
import com.github.florent37.kotlin.pleaseanimate.please
import com.iqiyi.cola.R
import com.iqiyi.cola.base.BaseActivity
import com.iqiyi.cola.login.event.CompeteRoomClickEvent
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.pingback.send
import com.iqiyi.cola.profile.Counter
import com.iqiyi.cola.util.ScreenUtils
import com.iqiyi.cola.util2.AnimationUtils2
import com.iqiyi.cola.util2.BezInterpolator
import kotlinx.android.synthetic.main.competition_home_activity.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class CompetitionHomeActivity : BaseActivity() {

    /**
     * Set only by onReceiveEvent, so it follows the last handled Counter event; the back button
     * reads it to decide between returning to page 0 and finishing.
     */
    private var currentPage: Int = 0
    private val currentTitle = arrayOf("猎金场", "战力榜")
    /**
     * Both animators are built once in onCreate and only started from onReceiveEvent, so they are
     * null until onCreate has run.
     */
    private var rankAnimator: PleaseAnim? = null
    private var arenaAnimator: PleaseAnim? = null

    companion object {
        private val EXTRA_TITLE = "com.iqiyi.cola.competitionroom.CompetitionHomeActivity.Title"

        fun start(context: Context, title: String) {
            val intent = Intent(context, CompetitionHomeActivity::class.java)

            intent.putExtra(EXTRA_TITLE, title)
            context.startActivity(intent)
            // Posted after startActivity, so subscribers see the click event even though the new
            // activity has not been created yet.
            EventBus.getDefault().post(CompeteRoomClickEvent(""))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.competition_home_activity)

        EventBus.getDefault().register(this)

        val pageAdapter = CompetitionPagerAdapter(supportFragmentManager)

        viewpager.adapter = pageAdapter
        (viewpager).addOnPageChangeListener(PageChangeListener())
        tv_title1.text = currentTitle[0]
        tv_title2.text = currentTitle[1]
        tv_title1.visibility = View.VISIBLE
        tv_title2.visibility = View.INVISIBLE

        // On page 1 the back button goes to page 0 through the same Counter(0) path as a swipe,
        // keeping the page, title and scroll state together.
        leftBtn.setOnClickListener {
            if (currentPage == 1) {
                EventBus.getDefault().post(Counter(0))
            } else {
                finish()
            }
        }

        // The 600 ms pager scroll matches the 600 ms second step of both title animators, so the
        // page slide and title flip run together.
        AnimationUtils2.setPagerScrollDuration(this, viewpager, 600)
        // Title flip from the first page's title to the second one
        rankAnimator = please(0L) {
            // please(0L) applies this first block at once as the start state; thenCouldYou then
            // animates to the second block.
            animate(tv_title1) toBe {
                visible()
                centerHorizontalInParent()
                alpha(1f)
            }
            animate(tv_title2) toBe {
                toLeftOf(rightTextBtn, 8f)
                alpha(0f)
            }
        }.thenCouldYou(600L, BezInterpolator.getInstance().defaultInterpolator) {
            animate(tv_title1) toBe {
                invisible()
                toRightOf(leftBtn, 8f)
                alpha(0f)
            }
            animate(tv_title2) toBe {
                centerHorizontalInParent()
                alpha(1f)
                visible()
            }
        }
        // Title flip from the second page's title back to the first one
        arenaAnimator = please(0L) {
            animate(tv_title1) toBe {
                invisible()
                toRightOf(leftBtn, 8f)
                alpha(0f)
            }
            animate(tv_title2) toBe {
                centerHorizontalInParent()
                alpha(1f)
                visible()
            }
        }.thenCouldYou(600L, BezInterpolator.getInstance().defaultInterpolator) {
            animate(tv_title1) toBe {
                visible()
                centerHorizontalInParent()
                alpha(1f)
            }
            animate(tv_title2) toBe {
                invisible()
                toLeftOf(rightTextBtn, 8f)
                alpha(0f)
            }
        }
    }

    /**
     * Declared as a nested class, not inner, so it has no access to the activity and reports back
     * only through EventBus.
     */
    class PageChangeListener : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {

        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        override fun onPageSelected(position: Int) {
            // A swipe back to page 0 posts Counter(0), so the handler resets currentPage, plays
            // the reverse title flip and locks scrolling again.
            if (position == 0) {
                EventBus.getDefault().post(Counter(0))
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onReceiveEvent(countEvent: Counter) {
        when (countEvent.value) {
            0 -> {
                viewpager.currentItem = 0
                currentPage = 0
                arenaAnimator?.start()
                // With scrolling off on page 0, page 1 can only be reached by a Counter(1) event,
                // not by swiping.
                viewpager.isScrollable = false
            }
            1 -> {
                viewpager.currentItem = 1
                currentPage = 1
                rankAnimator?.start()
                viewpager.isScrollable = true
                // Sent every time a Counter(1) event is handled, including repeats while already
                // on page 1.
                PingbackManager2.buildPingback(type = "22", map = mapOf("rpage" to "fightnum")).send()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val screenWidth = ScreenUtils.getScreenWidth(this)
        val screenHeight = ScreenUtils.getScreenHeight(this)
        // Example: 1080×1920 gives 0.5625, above 750/1624 ≈ 0.462, so the first branch sets 1080 ×
        // 2338 (1624·1080/750 = 2338.56, truncated), overflowing the height.
        val screenRatio = screenWidth / screenHeight
        // Scale the 750:1624 background so that it covers the whole screen
        when {
            // If the ratio equals 750/1624 exactly, neither branch runs and the layout keeps its
            // existing params.
            screenRatio > 750f / 1624f -> {
                val layoutParams = FrameLayout.LayoutParams(screenWidth.toInt(), (1624 * screenWidth / 750).toInt())
                room_back.layoutParams = layoutParams
            }
            screenRatio < 750f / 1624f -> {
                val layoutParams = FrameLayout.LayoutParams((750 * screenHeight / 1624).toInt(), screenHeight.toInt())
                room_back.layoutParams = layoutParams
            }
        }
        // The animation is loaded and played again on every resume, after onPause paused it.
        room_back.setAnimation("wait_room_back.zip")
        room_back.loop(true)
        room_back.playAnimation()

    }

    override fun onPause() {
        super.onPause()
        room_back.pauseAnimation()
    }

}

/*
 * Runs a three-page wizard in a ViewPager, with a header of numbered index views and a label that
 * track the current page. Page changes come only through Counter events on the default EventBus,
 * which this activity both posts and receives, so it registers in onCreate and unregisters in
 * onDestroy. The left button's action depends on currentStep: it may finish, show a warning dialog
 * or post a backward event. Three draft keys in a shared preferences file are cleared when the
 * activity is created, when it is destroyed, and when the user confirms leaving.
 */
package com.iqiyi.cola.adventure

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.text.TextUtils
import com.github.florent37.kotlin.pleaseanimate.please
import com.iqiyi.cola.R
import com.iqiyi.cola.base.BaseActivity
import com.iqiyi.cola.goldlottery.LotteryAction
import com.iqiyi.cola.profile.Counter
import kotlinx.android.synthetic.main.adventure_step_activity.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class AdventureStepActivity : BaseActivity() {



    /**
     * Page index used by the left button. It is set from the launch extra and then only by
     * onReceiveEvent, which keeps it equal to viewpager.currentItem.
     */
    private var currentStep: Int = 0

    /**
     * Obtained once in onCreate. Every access is null-safe, so a missing instance would silently
     * skip the reads and removals.
     */
    private var preferences: SharedPreferences? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.adventure_step_activity)
        EventBus.getDefault().register(this)
        if(preferences == null){
            preferences = getSharedPreferences("com.iqiyi.cola.main.ChatFragment", Context.MODE_PRIVATE)
        }
        // Removing the draft keys here means each launch starts with no content left over from an
        // earlier session.
        preferences?.edit()?.remove("AdventureOneStepFragmentContent")?.apply()
        preferences?.edit()?.remove("AdventureSecondStepFragmentGameId")?.apply()
        preferences?.edit()?.remove("AdventureSecondStepFragmentAdventureId")?.apply()

        // The raw extra is kept even when it is outside 0..2. For example, a value of 5 sends the
        // left button to its else branch, which finishes at once.
        currentStep = intent.getIntExtra("PARAM_INDEX",0)
        val adapter = StepPagerAdapter(supportFragmentManager)
        viewpager.adapter = adapter
        // Keeps one page on each side alive, so while page 1 is shown all three fragments are
        // held.
        viewpager.offscreenPageLimit = 1
        viewpager.currentItem = currentStep

        tv_title.text = "发起大冒险"

        indexView1.typeface = Typeface.createFromAsset(applicationContext.assets, "fonts/DIN-Bold.otf")
        indexView2.typeface = Typeface.createFromAsset(applicationContext.assets, "fonts/DIN-Bold.otf")
        indexView3.typeface = Typeface.createFromAsset(applicationContext.assets, "fonts/DIN-Bold.otf")

        leftBtn.setOnClickListener {

            when (currentStep) {

                0 -> {
                    // The activity finishes without asking only when both the content and game-id
                    // drafts are empty. The adventure-id key is not checked.
                    if (TextUtils.isEmpty(preferences?.getString("AdventureOneStepFragmentContent", null))
                        && TextUtils.isEmpty(preferences?.getString("AdventureSecondStepFragmentGameId", null))) {
                        this@AdventureStepActivity.finish()
                    }else{
                        // The listener removes the same three keys as onCreate before finishing,
                        // so a confirmed leave discards the drafts.
                        AdventureItemTipDialog().setTitle("离开后，已操作的内容会失效哦").setCancelText("留下")
                                .setConfirmText("离开")
                                .setDismissListener(object : LotteryAction {
                                    override fun perform() {
                                        preferences?.edit()?.remove("AdventureOneStepFragmentContent")?.apply()
                                        preferences?.edit()?.remove("AdventureSecondStepFragmentGameId")?.apply()
                                        preferences?.edit()?.remove("AdventureSecondStepFragmentAdventureId")?.apply()
                                        this@AdventureStepActivity.finish()
                                    }
                                })
                                .show(supportFragmentManager, "AdventureTipDialogFragment")
                    }
                }
                // The activity's own subscriber receives this event. Case 3 moves back to page 0
                // and undoes the header changes made for step 1.
                1 ->{
                    EventBus.getDefault().post(Counter(3))
                }
                2 ->{
                    // The listener posts Counter(4), which returns to page 1 and undoes the header
                    // changes made for step 2.
                    AdventureItemTipDialog().setTitle("返回后，游戏的分数将会失效哦").setCancelText("关闭")
                            .setConfirmText("依然返回")
                            .setDismissListener(object : LotteryAction {
                                override fun perform() {
                                    EventBus.getDefault().post(Counter(4))
                                }
                            })
                            .show(supportFragmentManager, "AdventureTipDialogFragment")
                }
                else ->{
                    this@AdventureStepActivity.finish()
                }
            }
        }

        rightBtn.setOnClickListener {
            AdventureRuleDialog.create().show(supportFragmentManager, AdventureRuleDialog::class.java.name)
        }
    }

    /**
     * The default thread mode delivers events on the posting thread, and this handler changes
     * views, so events must be posted from the main thread. Values 0 to 2 select a page, 3 and 4
     * step back, and any other value is ignored.
     */
    @Subscribe
    fun onReceiveEvent(event: Counter) {
        when (event.value) {
            // Only the page, step and label change here. The index views are not moved, so the
            // header keeps whatever layout earlier events left.
            0 -> {
                //返回到奖励显示页面
                viewpager.currentItem = 0
                currentStep = 0
                tv_label.text = "设置大冒险奖励"
            }
            1 -> {
                viewpager.currentItem = 1
                currentStep = 1
                tv_label.text = "设置大冒险游戏"
                // fade the label out, then back in
                please(150L) {
                    animate(tv_label) toBe { alpha(0f) }
                }.thenCouldYou(350L) {
                    animate(tv_label) toBe { alpha(1f) }
                }.start()
                // Starts 300 ms in: indexView2 turns dark and moves 15 units right of indexView1,
                // and the label follows 8 units after it.
                please(300L) {
                    animate(indexView2) toBe { indexView2.setTextColor(Color.parseColor("#222222")) }
                    animate(indexView2) toBe { toRightOf(indexView1, 15f) }
                    animate(tv_label) toBe { toRightOf(indexView2, 8f) }
                }.start()
            }
            2 -> {
                viewpager.currentItem = 2
                currentStep = 2
                tv_label.text = "发布预览"
                // No delay, so indexView3 and the label move as soon as the page changes.
                please(0L) {
                    animate(indexView3) toBe {
                        toRightOf(indexView2, 15f)
                        indexView3.setTextColor(Color.parseColor("#222222"))
                    }
                    animate(tv_label) toBe { toRightOf(indexView3, 8f) }
                }.start()
            }
            // Reverses case 1's header changes: indexView2 turns grey, sits left of indexView3,
            // and the label returns next to indexView1.
            3 -> {
                viewpager.currentItem = 0
                currentStep = 0
                tv_label.text = "设置大冒险奖励"
                // fade the label out, then back in
                please(150L) {
                    animate(tv_label) toBe { alpha(0f) }
                }.thenCouldYou(350L) {
                    animate(tv_label) toBe { alpha(1f) }
                }.start()
                please(300L) {
                    animate(indexView2) toBe { indexView2.setTextColor(Color.parseColor("#cccccc")) }
                    animate(indexView2) toBe { toLeftOf(indexView3, 15f) }
                    animate(tv_label) toBe { toRightOf(indexView1, 8f) }
                }.start()
            }
            // Reverses case 2's header changes: indexView3 turns grey and moves to its parent's
            // right edge, and the label returns after indexView2.
            4 -> {
                viewpager.currentItem = 1
                currentStep = 1
                tv_label.text = "设置大冒险游戏"
                // fade the label out, then back in
                please(150L) {
                    animate(tv_label) toBe { alpha(0f) }
                }.thenCouldYou(350L) {
                    animate(tv_label) toBe { alpha(1f) }
                }.start()
                please(300L) {
                    animate(indexView3) toBe { indexView3.setTextColor(Color.parseColor("#cccccc")) }
                    animate(indexView3) toBe { rightOfItsParent(15f) }
                    animate(tv_label) toBe { toRightOf(indexView2, 8f) }
                }.start()
            }
            else ->{

            }
        }
    }
    /**
     * The page count is fixed at 3, so the else branch of getItem cannot be reached through the
     * ViewPager.
     */
    class StepPagerAdapter(fm:FragmentManager):FragmentPagerAdapter(fm){
        override fun getItem(position: Int): Fragment {
            return when(position){
                0 -> AdventureRewardFragment.newInstance()
                1 -> AdventureStepOneFragment.create()
                2 -> AdventureStepThreeFragment.newInstance()
                else -> AdventureRewardFragment.newInstance()
            }
        }

        override fun getCount(): Int {
            return 3
        }
    }

    companion object {
        /**
         * Passes the starting page as the extra that onCreate reads into currentStep.
         */
        fun start(context: Context,intentIndex:Int){
            val intent  = Intent(context,AdventureStepActivity::class.java)
            intent.putExtra("PARAM_INDEX",intentIndex)
            context.startActivity(intent)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The drafts are cleared again here, so they do not outlive the activity. Unregistering
        // matches the register call in onCreate.
        preferences?.edit()?.remove("AdventureOneStepFragmentContent")?.apply()
        preferences?.edit()?.remove("AdventureSecondStepFragmentGameId")?.apply()
        preferences?.edit()?.remove("AdventureSecondStepFragmentAdventureId")?.apply()
        EventBus.getDefault().unregister(this)
    }

}

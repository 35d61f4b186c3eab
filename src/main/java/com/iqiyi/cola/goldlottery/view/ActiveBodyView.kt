/*
 * Shows the daily and weekly vitality panel: it inflates its layout, loads the badge images and
 * opens an explanatory dialog when the info icon is tapped. bindVitality then takes a Vitality
 * model, positions three of the daily box markers along the track, binds all box views and sets
 * the progress bar through calculateProgress. Both methods derive one box segment width from the
 * screen width, so markers and progress share one geometry. startAnimations and stopAnimations
 * drive the same box views that bindVitality has filled.
 */
package com.iqiyi.cola.goldlottery.view

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.support.v7.app.AppCompatActivity
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.goldlottery.VipAdditionDialog
import com.iqiyi.cola.goldlottery.model.Vitality
import com.iqiyi.cola.util.dpToPx
import kotlinx.android.synthetic.main.active_body_layout.view.*

class ActiveBodyView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    private var vitality: Vitality? = null

    init {
        // Runs for every constructor overload, so the layout is always inflated before any public
        // method touches the child views.
        initViews(context)
    }

    private fun initViews(context: Context) {
        // Inflating with this as root attaches the children here, which the synthetic view
        // references on the following lines rely on.
        LayoutInflater.from(context).inflate(R.layout.active_body_layout, this)

        GlideApp.with(vip_vitality_tv1).load(R.drawable.vip_vitality).into(vip_vitality_tv1)
        GlideApp.with(vip_vitality_tv2).load(R.drawable.vip_vitality).into(vip_vitality_tv2)

        GlideApp.with(describe_two).load(R.drawable.vip_i_bitality).into(describe_two)
        describe_two.setOnClickListener {
            (context as AppCompatActivity).run {
                VipAdditionDialog().setContent("今日活力值将于今日24:00重置，\n周活力值将于本周的周日24:00重置，\n开活力值宝箱可以得金币和体力值哦～").show(supportFragmentManager, "GoldLotteryAdditionDialogFragment")
            }
        }
    }

    // Maps the active value onto the progress bar: four box segments separated by 33dp gaps, result in percent rounded up.
    private fun calculateProgress(activeNum: Int, threshold1: Int, threshold2: Int, threshold3: Int, threshold4: Int, width: Int): Int {
        var width = width
        // A zero width falls back to the display width read through the hosting Activity.
        if (width == 0) {
            val wm = (context as Activity).windowManager
            val outMetrics = DisplayMetrics()
            wm?.defaultDisplay?.getMetrics(outMetrics)
            width = outMetrics.widthPixels
        }

        // cur is the full track length in pixels and wid is one box segment, the same segment
        // width bindVitality uses for marker margins.
        val cur = (width - context.dpToPx(90.5f)).toFloat()
        val wid = ((width - context.dpToPx(199.5f)) / 4).toFloat()

        val num: Float

        when {
            activeNum <= threshold1 -> {
                // The factors reduce to activeNum / threshold1 * wid, the filled part of the first
                // segment.
                num = 100f * (activeNum * 100f / threshold1 * 25f / 100f * wid / 25f) / cur
            }
            activeNum <= threshold2 -> {
                // Each later segment adds full earlier segments plus one 33dp gap apiece; e.g.
                // thresholds 10 and 20, value 15, wid 120px, 33dp = 99px, cur 800px gives 100 *
                // (60 + 120 + 99) / 800 = 34.875.
                num = 100f * ((activeNum - threshold1.toFloat()) * 100f / (threshold2 - threshold1.toFloat()) * 25f / 100f * wid / 25f + wid + context.dpToPx(33f)) / cur
            }
            activeNum <= threshold3 -> {
                num = 100f * ((activeNum - threshold2.toFloat()) * 100f / (threshold3 - threshold2.toFloat()) * 25f / 100f * wid / 25f + wid * 2 + 2 * context.dpToPx(33f)) / cur
            }
            activeNum <= threshold4 -> {
                num = 100f * ((activeNum - threshold3.toFloat()) * 100f / (threshold4 - threshold3.toFloat()) * 25f / 100f * wid / 25f + wid * 3 + 3 * context.dpToPx(33f)) / cur
            }
            else -> num = 100f
        }

        // Acts as a ceiling, so 34.875 becomes 35 while an exact 35.0 stays 35.
        return if (num > num.toInt()) {
            (num + 1).toInt()
        } else num.toInt()
    }

    fun startAnimations() {
        week_box_one.playAnimation()
        week_box_two.playAnimation()

        today_one.refresh()
        today_two.refresh()
        today_three.refresh()
        today_four.refresh()
    }

    fun stopAnimations() {
        week_box_one.stopAnimation()
        week_box_two.stopAnimation()

        today_one.resetBox()
        today_two.resetBox()
        today_three.resetBox()
        today_four.resetBox()
    }

    fun bindVitality(vitality: Vitality, animate: Boolean) {
        // The model is stored before the null checks, so it is kept even when nothing is drawn.
        this.vitality = vitality
        // Both modes come from the server together; without them there is nothing to show.
        val daily = vitality.dailyVitality ?: return
        val weekly = vitality.weeklyVitality ?: return

        val wm = (context as Activity).windowManager
        val outMetrics = DisplayMetrics()
        wm?.defaultDisplay?.getMetrics(outMetrics)
        val width = outMetrics.widthPixels

        // Same segment width as calculateProgress, so the markers line up with the progress fill;
        // today_four keeps its layout position.
        val wid = (width - context.dpToPx(199.5f)) / 4
        val twoMargin = context.dpToPx(0.5f) + wid
        val threeMargin = 2 * wid + context.dpToPx(36.5f)
        val fourMargin = 3 * wid + context.dpToPx(72.5f)

        today_active_num.typeface = Typeface.createFromAsset(today_active_num.context.assets, "fonts/DIN-Bold.otf")
        today_active_num.text = daily.value.toString()
        val twoLayout = today_one.layoutParams as RelativeLayout.LayoutParams
        twoLayout.leftMargin = twoMargin.toInt()
        today_one.layoutParams = twoLayout

        val threeLayout = today_two.layoutParams as RelativeLayout.LayoutParams
        threeLayout.leftMargin = threeMargin.toInt()
        today_two.layoutParams = threeLayout

        val fourLayout = today_three.layoutParams as RelativeLayout.LayoutParams
        fourLayout.leftMargin = fourMargin.toInt()
        today_three.layoutParams = fourLayout

        // Requires at least four daily boxes (and two weekly ones below); fewer entries throw.
        // Their vitality values serve as ascending thresholds for the progress calculation.
        today_one.bindBoxItem(daily.boxList[0], animate)
        today_two.bindBoxItem(daily.boxList[1], animate)
        today_three.bindBoxItem(daily.boxList[2], animate)
        today_four.bindBoxItem(daily.boxList[3], animate)

        val num = calculateProgress(daily.value, daily.boxList[0].vitality, daily.boxList[1].vitality, daily.boxList[2].vitality, daily.boxList[3].vitality, width)
        progressbar.progress = num

        week_active_num.typeface = Typeface.createFromAsset(week_active_num.context.assets, "fonts/DIN-Bold.otf")
        week_active_num.text = weekly.value.toString()

        week_box_one.bind(weekly.boxList[0], animate)
        week_box_two.bind(weekly.boxList[1], animate)
    }

}

/*
 * Holds the views of one lottery row for Epoxy: each property is a delegate from the holder's
 * bind, looked up by its layout id, so a model can reach the tips, icon, tags, signs, button and
 * end marker directly.
 */
package com.iqiyi.cola.goldlottery.view

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.airbnb.epoxy.kotlinsample.helpers.KotlinEpoxyHolder
import com.iqiyi.cola.R
import com.iqiyi.cola.goldlottery.view.flow.FlowTagLayout

class LotteryHolder : KotlinEpoxyHolder() {

    val lotteryTips: TextView by bind(R.id.lottery_tips)
    val lotteryIcon: ImageView by bind(R.id.lottery_icon)
    val lotteryTags: FlowTagLayout by bind(R.id.lottery_tags)
    val lotterySigns: LotterySignView by bind(R.id.lottery_signs)
    val lotteryButton: Button by bind(R.id.lottery_button)
    val lotteryEnd: View by bind(R.id.lottery_end)

}

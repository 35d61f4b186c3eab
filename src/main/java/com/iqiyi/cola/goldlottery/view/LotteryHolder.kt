package com.iqiyi.cola.goldlottery.view

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.iqiyi.cola.R
import com.iqiyi.cola.goldlottery.view.flow.FlowTagLayout

class LotteryHolder : com.airbnb.epoxy.a.a.a_2() {

    val lotteryTips: TextView by a(R.id.lottery_tips)
    val lotteryIcon: ImageView by a(R.id.lottery_icon)
    val lotteryTags: FlowTagLayout by a(R.id.lottery_tags)
    val lotterySigns: LotterySignView by a(R.id.lottery_signs)
    val lotteryButton: Button by a(R.id.lottery_button)
    val lotteryEnd: View by a(R.id.lottery_end)

}

package com.iqiyi.cola.goldlottery.view

import android.widget.TextView
import com.airbnb.epoxy.kotlinsample.helpers.KotlinEpoxyHolder
import com.iqiyi.cola.R

/**
 * One line of the sign-in header: a lead text, a highlighted value and a trailing unit.
 */
class LotteryTopHolder : KotlinEpoxyHolder() {
    val tip01: TextView by bind(R.id.sign_tip_01)
    val tip02: TextView by bind(R.id.sign_tip_02)
    val tip03: TextView by bind(R.id.sign_tip_03)
}

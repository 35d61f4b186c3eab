package com.iqiyi.cola.goldlottery.view

import android.widget.TextView
import com.airbnb.epoxy.kotlinsample.helpers.KotlinEpoxyHolder
import com.iqiyi.cola.R

/**
 * One day of the sign-in carousel: the day, its gold multiplier and whether it is signed.
 */
class LotterySignHolder : KotlinEpoxyHolder() {
    val day: TextView by bind(R.id.sign_day)
    val addition: TextView by bind(R.id.sign_addition)
    val signed: TextView by bind(R.id.sign_signed)
}

/*
 * Holds the close view that LotteryExitModel wires to its listener.
 */
package com.iqiyi.cola.goldlottery.view

import android.view.View
import com.airbnb.epoxy.kotlinsample.helpers.KotlinEpoxyHolder
import com.iqiyi.cola.R

class LotteryExitHolder : KotlinEpoxyHolder() {
    val close: View by bind(R.id.sign_close)
}

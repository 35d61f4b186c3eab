/*
 * Holds the retry view that LotteryRetryModel wires to its listener.
 */
package com.iqiyi.cola.goldlottery.view

import android.view.View
import com.airbnb.epoxy.kotlinsample.helpers.KotlinEpoxyHolder
import com.iqiyi.cola.R

class LotteryRetryHolder : KotlinEpoxyHolder() {
    val retry: View by bind(R.id.sign_retry)
}

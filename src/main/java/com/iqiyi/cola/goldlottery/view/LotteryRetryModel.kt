package com.iqiyi.cola.goldlottery.view

import com.airbnb.epoxy.EpoxyModelWithHolder

/**
 * Base of SignInErrorViewModel: tapping the retry view runs clickListener.
 */
abstract class LotteryRetryModel : EpoxyModelWithHolder<LotteryRetryHolder>() {

    @JvmField
    var clickListener: (() -> Unit)? = null

    override fun bind(holder: LotteryRetryHolder) {
        super.bind(holder)
        holder.retry.setOnClickListener { clickListener?.invoke() }
    }
}

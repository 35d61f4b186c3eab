package com.iqiyi.cola.goldlottery.view

import com.airbnb.epoxy.EpoxyModelWithHolder

/**
 * Base of SignInBottomViewModel: the close button at the end of the sign-in list runs
 * clickListener.
 */
abstract class LotteryExitModel : EpoxyModelWithHolder<LotteryExitHolder>() {

    @JvmField
    var clickListener: (() -> Unit)? = null

    override fun bind(holder: LotteryExitHolder) {
        super.bind(holder)
        holder.close.setOnClickListener { clickListener?.invoke() }
    }
}

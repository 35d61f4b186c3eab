package com.iqiyi.cola.goldlottery.view

import android.view.View
import com.airbnb.epoxy.EpoxyModelWithHolder

/**
 * Base of SignInItemViewModel: a day of the sign-in week. Signed days show the signed mark and are
 * dimmed.
 */
abstract class LotterySignModel : EpoxyModelWithHolder<LotterySignHolder>() {

    @JvmField
    var day: String? = null

    @JvmField
    var addition: String? = null

    var isSigned: Boolean = false

    override fun bind(holder: LotterySignHolder) {
        super.bind(holder)
        holder.day.text = day
        holder.addition.text = addition
        holder.signed.visibility = if (isSigned) View.VISIBLE else View.GONE
        holder.addition.alpha = if (isSigned) 0.4f else 1f
    }
}

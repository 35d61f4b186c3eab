package com.iqiyi.cola.goldlottery.view

import android.view.ViewGroup
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.iqiyi.cola.util.DensityUtil

/**
 * Base of SignInTopViewModel: three texts in a row, the first line pushed down by topMargin dp.
 */
abstract class LotterySignTopModel : EpoxyModelWithHolder<LotteryTopHolder>() {

    @JvmField
    var tip01: String? = null

    @JvmField
    var tip02: String? = null

    @JvmField
    var tip03: String? = null

    @JvmField
    var tipClickListener: (() -> Unit)? = null

    /**
     * In dp; 0 leaves the row's margin as the layout sets it.
     */
    var topMargin: Float = 0f

    override fun bind(holder: LotteryTopHolder) {
        super.bind(holder)
        holder.tip01.text = tip01
        holder.tip02.text = tip02
        holder.tip03.text = tip03
        val row = holder.tip01.parent as? ViewGroup ?: return
        (row.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            it.topMargin = if (topMargin > 0f) DensityUtil.dpToPx(row.context, topMargin) else 0
            row.layoutParams = it
        }
        row.setOnClickListener { tipClickListener?.invoke() }
    }
}

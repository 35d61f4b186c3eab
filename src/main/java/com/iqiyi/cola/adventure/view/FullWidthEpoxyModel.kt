/*
 * Epoxy model that sizes the blank holder's view to the full screen width with a height of two
 * thirds of that width.
 */
package com.iqiyi.cola.adventure.view

import com.airbnb.epoxy.EpoxyModelWithHolder
import com.iqiyi.cola.util.ScreenUtils

abstract class FullWidthEpoxyModel : EpoxyModelWithHolder<AdventureBlankViewHolder>() {

    override fun bind(holder: AdventureBlankViewHolder) {
        super.bind(holder)
        val contentView = holder.contentView
        val lp = contentView.layoutParams
        lp.width = ScreenUtils.getScreenWidth(contentView.context)
        // Integer division, e.g. a width of 1080 gives a height of 720, and 1081 gives 720 too.
        lp.height = ScreenUtils.getScreenWidth(contentView.context) * 2 / 3
        contentView.layoutParams = lp
    }

}

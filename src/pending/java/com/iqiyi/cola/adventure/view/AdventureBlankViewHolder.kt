package com.iqiyi.cola.adventure.view

import android.view.View
import com.airbnb.epoxy.a.a.a_2
import com.iqiyi.cola.R

/**
 * FullWidthEpoxyModel resizes contentView when binding.
 */
class AdventureBlankViewHolder : a_2() {
    val contentView by a<View>(R.id.adventure_blank_view_item)
}

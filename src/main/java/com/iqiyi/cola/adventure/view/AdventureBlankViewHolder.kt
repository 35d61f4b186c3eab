/*
 * Holder for a blank list item that exposes the view with id adventure_blank_view_item through the
 * inherited bind delegate.
 */
package com.iqiyi.cola.adventure.view

import android.view.View
import com.airbnb.epoxy.kotlinsample.helpers.KotlinEpoxyHolder
import com.iqiyi.cola.R

class AdventureBlankViewHolder : KotlinEpoxyHolder() {
    val contentView by bind<View>(R.id.adventure_blank_view_item)
}

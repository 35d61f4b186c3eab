/*
 * Declares the view references for an index list row, each looked up by its layout id through the
 * inherited bind delegate, for IndexItemModel to fill in.
 */
package com.iqiyi.cola.adventure.view

import android.support.constraint.ConstraintLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.airbnb.epoxy.kotlinsample.helpers.KotlinEpoxyHolder
import com.iqiyi.cola.R
import com.iqiyi.cola.view.SquareImageView

class IndexItemHolder: KotlinEpoxyHolder() {

  val itemView: ConstraintLayout by bind(R.id.adventure_step_2_index_item)

  val titleView: TextView by bind(R.id.item_title)

  val iconView: SquareImageView by bind(R.id.item_icon)

  val layoutView: RelativeLayout by bind(R.id.item_layout)
}

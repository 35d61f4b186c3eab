/*
 * Holds typed references to the views of one adventure index item, each resolved by its layout id
 * through the holder's bind delegate, so that AdventureIndexModel can fill them in on every bind.
 */
package com.iqiyi.cola.adventure.view

import android.support.constraint.ConstraintLayout
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.airbnb.epoxy.kotlinsample.helpers.KotlinEpoxyHolder
import com.iqiyi.cola.R
import com.iqiyi.cola.view.SquareImageView

class AdventureIndexHolder : KotlinEpoxyHolder() {
    /**
     * Root item view; AdventureIndexModel takes its context for screen sizing, dp conversion and
     * image loading.
     */
    val itemView by bind<ConstraintLayout>(R.id.adventure_step_3_index_item)
    val titleView by bind<TextView>(R.id.item_title)
    val contentView by bind<TextView>(R.id.item_content)
    val iconView by bind<SquareImageView>(R.id.item_icon)
    val retryView by bind<Button>(R.id.item_button)
    val voiceView by bind<RelativeLayout>(R.id.item_voice)
    val volumeView by bind<ImageView>(R.id.item_volume)
    val durationView by bind<TextView>(R.id.item_duration)
}

package com.iqiyi.cola.adventure.view

import android.support.constraint.ConstraintLayout
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.airbnb.epoxy.a.a.a_2
import com.iqiyi.cola.R
import com.iqiyi.cola.view.SquareImageView

/**
 * View handles for one index item. AdventureIndexModel sets iconView's width and height itself and
 * toggles visibility per field.
 */
class AdventureIndexHolder : a_2() {
    val itemView by a<ConstraintLayout>(R.id.adventure_step_3_index_item)
    val titleView by a<TextView>(R.id.item_title)
    val contentView by a<TextView>(R.id.item_content)
    val iconView by a<SquareImageView>(R.id.item_icon)
    val retryView by a<Button>(R.id.item_button)
    val voiceView by a<RelativeLayout>(R.id.item_voice)
    val volumeView by a<ImageView>(R.id.item_volume)
    val durationView by a<TextView>(R.id.item_duration)
}

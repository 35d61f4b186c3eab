/*
 * Declares the view references for a voice-recording list row, each looked up by its layout id
 * through the inherited bind delegate. VoiceItemModel reads and updates these views when it binds
 * a row.
 */
package com.iqiyi.cola.adventure.view

import android.support.constraint.ConstraintLayout
import android.support.constraint.Group
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.airbnb.epoxy.kotlinsample.helpers.KotlinEpoxyHolder
import com.iqiyi.cola.R

class AudioItemHolder : KotlinEpoxyHolder() {

  val itemView: ConstraintLayout by bind(R.id.adventure_step_1_audio_item)

  /**
   * VoiceItemModel switches this group and groupPlayView in opposite directions on a selected row:
   * this one shows while playing, groupPlayView shows otherwise, and both hide when the row is not
   * selected.
   */
  val groupView: Group by bind(R.id.group)

  val groupPlayView: Group by bind(R.id.group_play)

  val voiceView: ImageView by bind(R.id.item_voice)

  val voiceRightView: ImageView by bind(R.id.item_voice_right)

  val voiceLeftView: ImageView by bind(R.id.item_voice_left)

  val retryView: TextView by bind(R.id.item_retry)

  val tipView: TextView by bind(R.id.item_tip)

  val durationView: TextView by bind(R.id.item_duration)

  val volumeView: ImageView by bind(R.id.item_volume)

  val playerView: RelativeLayout by bind(R.id.item_player)

}

/*
 * Binds one square tile in an index grid. The tile's size scales with screen width, and it has a
 * title, a selection border and a rounded image loaded by Glide. The caller sets the listener,
 * title, image URL and selected flag before binding. Clicks are throttled to one per second and
 * forwarded to the listener.
 */
package com.iqiyi.cola.adventure.view

import com.airbnb.epoxy.EpoxyModelWithHolder
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.util.DensityUtil
import com.iqiyi.cola.util.ScreenUtils
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.TimeUnit

abstract class IndexItemModel : EpoxyModelWithHolder<IndexItemHolder>() {

  lateinit var listener: () -> Unit

  val active: Boolean = false

  var selected: Boolean = false

  var title: String = ""

  var imageUrl: String = ""

  override fun bind(holder: IndexItemHolder) {
    super.bind(holder)
    RxView.clicks(holder.itemView)
        .throttleFirst(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
        .subscribeBy { listener.invoke() }
    // The screen width is measured against a 750-unit baseline, and the tile takes 150 of those
    // units. For example, a 1080px screen gives a scale of 1.44 and a tile of 216px, truncated by
    // toInt.
    val scale = ScreenUtils.getScreenWidth(holder.itemView.context) / 750f
    val itemWidth = (scale * 150f).toInt()
    // The params are assigned back to the view so that the new size takes effect.
    holder.layoutView.layoutParams.apply {
      height = itemWidth
      width = itemWidth
      holder.layoutView.layoutParams = this
    }
    // The title is capped at the tile width so that long titles do not run wider than the tile.
    holder.titleView.maxWidth = itemWidth
    holder.titleView.text = title
    if (selected) {
      holder.layoutView.setBackgroundResource(
          R.drawable.background_ffffff_radius_12dp_border_ffce16_4dp)
    } else {
      // A resource id of 0 removes the background, so unselected tiles have no border.
      holder.layoutView.setBackgroundResource(0)
    }
    GlideApp.with(holder.itemView.context)
        .load(imageUrl)
        .apply(
            RequestOptions.bitmapTransform(
                RoundedCorners(
                    DensityUtil.dpToPx(holder.itemView.context, 12f)
                )
            )
        ).placeholder(R.drawable.game_placeholder_square_round).error(
            R.drawable.game_placeholder_square_round
        )
        .into(holder.iconView)
  }
}

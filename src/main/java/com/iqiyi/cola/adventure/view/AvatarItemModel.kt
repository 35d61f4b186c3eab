/*
 * Binds an avatar-picker row, with three click targets and an optional image. The caller sets
 * three callbacks, a selected flag and an optional image Uri, then bind applies them to the
 * holder. Each click target is throttled and forwards to its callback. The selected flag controls
 * the highlight and a view group, and avatarUri chooses between showing the loaded image and
 * showing an empty add slot.
 */
package com.iqiyi.cola.adventure.view

import android.net.Uri
import android.view.View
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.util.DensityUtil
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.TimeUnit

abstract class AvatarItemModel : EpoxyModelWithHolder<AdventureStep1PhotoHolder>() {

  lateinit var listener: () -> Unit

  lateinit var addlistener: () -> Unit

  lateinit var deletelistener: () -> Unit

  var selected: Boolean = false

  var avatarUri: Uri? = null

  override fun bind(holder: AdventureStep1PhotoHolder) {
    super.bind(holder)
    // A new subscription is made on every bind, and throttleFirst lets only the first click in
    // each one-second window through. The lateinit listeners must be set before a click arrives,
    // or the access throws.
    RxView.clicks(holder.itemView)
        .throttleFirst(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
        .subscribeBy { listener.invoke() }

    RxView.clicks(holder.addView)
        .throttleFirst(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
        .subscribeBy { addlistener.invoke() }

    RxView.clicks(holder.deleteView)
        .throttleFirst(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
        .subscribeBy { deletelistener.invoke() }

    // A selected row shows its group and bordered background and closes the soft keyboard, while
    // an unselected row hides the group.
    if (selected) {
      holder.groupView.visibility = View.VISIBLE
      holder.itemView.setBackgroundResource(
          R.drawable.background_ffffff_radius_12dp_border_ffce16_2dp)
      holder.itemView.hideKeyboard()
    } else {
      holder.groupView.visibility = View.GONE
      holder.itemView.setBackgroundResource(R.drawable.background_ffffff_radius_12dp)
    }
    // With an image, the add slot's background is cleared and the avatar and delete views appear.
    // Glide rounds the corners to 12dp converted to pixels for this context, and shows the
    // placeholder while loading or on failure.
    avatarUri?.let {
      holder.addView.setBackgroundResource(0)
      holder.avatarView.visibility = View.VISIBLE
      holder.deleteView.visibility = View.VISIBLE
      GlideApp.with(holder.itemView.context)
          .load(it)
          .apply(
              RequestOptions.bitmapTransform(
                  RoundedCorners(
                      DensityUtil.dpToPx(holder.itemView.context, 12f)
                  )
              )
          ).placeholder(R.drawable.game_placeholder_square_round)
          .error(R.drawable.game_placeholder_square_round)
          .into(holder.avatarView)
    } ?: run {
      // With no image, the row goes back to an empty add slot: a filled background is restored and
      // the avatar and delete views hide.
      holder.addView.setBackgroundResource(R.drawable.background_f5f5f5_radius_12dp)
      holder.avatarView.visibility = View.GONE
      holder.deleteView.visibility = View.GONE
    }

  }
}

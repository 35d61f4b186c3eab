/*
 * Binds a hold-to-record voice row that has play, retry and row click targets. A caller-supplied
 * touch handler is attached to the record button. Before each bind, the caller sets the callbacks
 * and state flags: recording, playing, selected and showVolume, together with the duration text
 * and the icon resources. bind then chooses the tip text, button background, side icons, duration
 * and volume image, and the visible groups from those flags. The private helpers turn an icon
 * resource into a bitmap and flip it, so that the two side icons face opposite ways.
 */
package com.iqiyi.cola.adventure.view

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.content.Context
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.iqiyi.cola.R
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.TimeUnit

abstract class VoiceItemModel : EpoxyModelWithHolder<AudioItemHolder>() {

  lateinit var listener: () -> Unit

  lateinit var retrylistener: () -> Unit

  lateinit var playerlistener: () -> Unit

  var selected: Boolean = false

  var playing = false

  var recording = false

  var showVolume = false

  var duration: String = ""

  /**
   * A value of 0 means no side icon, and the recording branch then leaves the side views
   * untouched.
   */
  var voiceIconRes = 0

  /**
   * This is read only when showVolume is true. Otherwise a fixed volume image is used.
   */
  var volumeRes = 0

  var touchListener: ((v: View, event: MotionEvent) -> Boolean)? = null

  override fun bind(holder: AudioItemHolder) {
    super.bind(holder)
    RxView.clicks(holder.itemView)
        .throttleFirst(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
        .subscribeBy { listener.invoke() }
    RxView.clicks(holder.playerView)
        .throttleFirst(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
        .subscribeBy { playerlistener.invoke() }
    RxView.clicks(holder.retryView)
        .throttleFirst(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
        .subscribeBy { retrylistener.invoke() }
    // When no touchListener is set, the handler returns true, so the record button still consumes
    // every touch.
    holder.voiceView.setOnTouchListener { view, event ->
      return@setOnTouchListener touchListener?.invoke(view, event) ?: true
    }

    // While recording, the tip shows a release-to-stop prompt that includes the elapsed duration.
    // The duration view's own text is set here only when showVolume is true.
    if (recording) {
      holder.tipView.text = "松开结束录音 $duration''"
      holder.voiceView.setBackgroundResource(R.drawable.adventure_voice_recording_pressed)
      if (voiceIconRes != 0) {
        holder.voiceLeftView.visibility = View.VISIBLE
        holder.voiceRightView.visibility = View.VISIBLE
        // The right side icon is a mirrored bitmap copy of the icon, and the left one uses the
        // resource unchanged, so the pair faces each other.
        val background = BitmapDrawable(holder.itemView.resources,
            mirrorBitmap(drawableToBitmap(holder.itemView.context, voiceIconRes)))
        holder.voiceRightView.background = background
        holder.voiceLeftView.setBackgroundResource(voiceIconRes)
      }
    } else {
      holder.tipView.text = "按住开始录音"
      holder.voiceView.setBackgroundResource(R.drawable.adventure_voice_recording_normal)
      holder.voiceLeftView.visibility = View.GONE
      holder.voiceRightView.visibility = View.GONE
      holder.durationView.text = "$duration''"
    }

    // An empty duration hides the duration view in every state, whatever text was set above.
    holder.durationView.visibility = if (TextUtils.isEmpty(duration)) View.GONE else View.VISIBLE

    if (showVolume) {
      holder.durationView.text = "$duration''"
      holder.volumeView.setImageResource(volumeRes)
    } else {
      holder.volumeView.setImageResource(R.drawable.adventure_voice_3)
    }
    // Selection decides which group is visible. An unselected row also hides the side icons, which
    // overrides the recording branch above.
    if (selected) {
      if (playing) {
        holder.groupView.visibility = View.VISIBLE
        holder.groupPlayView.visibility = View.GONE
      } else {
        holder.groupView.visibility = View.GONE
        holder.groupPlayView.visibility = View.VISIBLE
      }
      holder.itemView.setBackgroundResource(
          R.drawable.background_ffffff_radius_12dp_border_ffce16_2dp)
      holder.itemView.hideKeyboard()
    } else {
      holder.voiceLeftView.visibility = View.GONE
      holder.voiceRightView.visibility = View.GONE
      holder.groupView.visibility = View.GONE
      holder.groupPlayView.visibility = View.GONE
      holder.itemView.setBackgroundResource(R.drawable.background_ffffff_radius_12dp)
    }
  }

  /**
   * The drawable is rendered at its intrinsic width and height into a new ARGB_8888 bitmap. This
   * gives mirrorBitmap real pixels to flip.
   */
  private fun drawableToBitmap(context: Context, resId: Int): Bitmap {
    val drawable = context.getResources().getDrawable(resId)
    val canvas = Canvas()
    val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight,
        Bitmap.Config.ARGB_8888)
    canvas.setBitmap(bitmap)
    drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
    drawable.draw(canvas)
    return bitmap
  }

  // Returns a horizontally flipped copy of the bitmap.
  fun mirrorBitmap(bitmap: Bitmap): Bitmap {
    val mCanvas = Canvas()
    val mWidth = bitmap.width
    val mHeight = bitmap.height
    val mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888)
    mCanvas.setBitmap(mBitmap)
    val mMatrix = Matrix()
    // Scaling by -1 maps x to -x, and then translating by the width maps it to width - x. For
    // example, in a 100px-wide bitmap, a point at x = 10 ends up at x = 90.
    mMatrix.postScale(-1f, 1f)
    mMatrix.postTranslate(mWidth.toFloat(), 0f)
    mCanvas.drawBitmap(bitmap, mMatrix, null)
    return mBitmap
  }
}

/*
 * Binds a GameCard into a video list item: it rounds the video frame's corners, loads the cover
 * image, resets the play button to its idle icon, shows a progress bar only when timesPaused is
 * above zero, and posts a PlayVideoEvent on the default EventBus when the button is tapped. Each
 * call sets every one of these views unconditionally, so a reused item view keeps nothing from the
 * card it showed before.
 */
package com.iqiyi.cola.main.widget

import android.graphics.Outline
import android.graphics.Rect
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.main.data.GameCard
import com.iqiyi.cola.main.event.PlayVideoEvent
import com.iqiyi.cola.util.dp2px
import org.greenrobot.eventbus.EventBus

fun bindView(view: View, data: GameCard) {

    //设置圆角
    view.findViewById<FrameLayout>(R.id.video_frame)!!.outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(v: View?, outline: Outline?) {
            // A null view gives an empty rect, so no outline is set. The corner radius is
            // converted through the outer item view, not v.
            val rect = Rect(0, 0, v?.width ?: 0, v?.height ?: 0)
            if (!rect.isEmpty && outline != null) {
                outline.setRoundRect(rect, view.dp2px(8f))
            }
        }
    }
    // Without clipToOutline the rounded outline would not clip the frame's children, such as the
    // cover image.
    view.findViewById<FrameLayout>(R.id.video_frame)!!.clipToOutline = true

    //设置视频封面图
    view.findViewById<ImageView>(R.id.video_img)!!.visibility = View.VISIBLE
    GlideApp
            .with(view.context)
            .load(data.detail.gamePicture)
            .placeholder(R.drawable.video_cover_placeholder)
            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE)
            .centerCrop()
            .into(view.findViewById<ImageView>(R.id.video_img))

    //播放按钮
    view.findViewById<FrameLayout>(R.id.video_btn)!!.visibility = View.VISIBLE
    // The spinner is hidden and the play icon restored, so a view left in its loading state
    // returns to idle.
    view.findViewById<ProgressBar>(R.id.video_btn_loading)!!.visibility = View.GONE
    view.findViewById<ImageView>(R.id.video_btn_icon)!!.visibility = View.VISIBLE
    view.findViewById<ImageView>(R.id.video_btn_icon)!!.setImageResource(R.drawable.video_play_icon)


    //播放进度
    val hasProgress = data.timesPaused > 0
    view.findViewById<ProgressBar>(R.id.video_progress)!!.visibility = if (hasProgress) View.VISIBLE else View.GONE
    // For example, timesPaused 10 and timesPlayed 4 gives a bar 40% full. When timesPaused is 0,
    // max and progress are both 0 and the bar is gone.
    view.findViewById<ProgressBar>(R.id.video_progress)!!.max = if (hasProgress) data.timesPaused else 0
    view.findViewById<ProgressBar>(R.id.video_progress)!!.progress = if (hasProgress) data.timesPlayed else 0

    view.findViewById<FrameLayout>(R.id.video_btn)!!.setOnClickListener {
        // The event carries both the item view and its card, so the subscriber knows which item to
        // play in.
        EventBus.getDefault().post(PlayVideoEvent(view, data))
    }
}

/*
 * Binds one adventure index item from plain fields set before bind: a title, content text, an icon
 * image, a voice clip button with its duration and a retry button. On each bind it wires throttled
 * clicks to the three callbacks and picks each view's visibility from whether its text or URL is
 * empty. It also resizes the icon to the screen width and shifts the title down when showVoice is
 * set. The icon image is loaded with rounded corners through Glide.
 */
package com.iqiyi.cola.adventure.view

import android.support.constraint.ConstraintLayout
import android.text.TextUtils
import android.view.View
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.util.DensityUtil
import com.iqiyi.cola.util.ScreenUtils
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.TimeUnit

abstract class AdventureIndexModel : EpoxyModelWithHolder<AdventureIndexHolder>() {

    /**
     * The three callbacks are lateinit, so they must be set before the first matching click
     * arrives; otherwise reading them throws.
     */
    lateinit var retrylistener: (() -> Unit)
    lateinit var playerlistener: (() -> Unit)
    lateinit var piclistener: ((View) -> Unit)
    /**
     * When true, the volume icon shows voiceIconRes; otherwise it shows the fixed
     * adventure_voice_3 drawable.
     */
    var voicePlaying = false
    /**
     * Shows the retry button and pushes the title 30dp down; it does not control the voice button,
     * which depends only on voiceUrl.
     */
    var showVoice = false
    var voiceIconRes = 0
    var title = ""
    var iconUrl = ""
    var content = ""
    var voiceUrl = ""
    var duration = ""


    override fun bind(holder: AdventureIndexHolder) {
        super.bind(holder)
        // throttleFirst passes the first tap and drops further taps for one second on the main
        // thread, so a double tap runs the callback once.
        RxView.clicks(holder.retryView).throttleFirst(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).subscribeBy(onNext = {
            retrylistener()
        })
        RxView.clicks(holder.voiceView).throttleFirst(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).subscribeBy(onNext = {
            playerlistener()
        })
        RxView.clicks(holder.iconView).throttleFirst(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).subscribeBy(onNext = {
            piclistener(holder.iconView)
        })

        holder.retryView.visibility = if (showVoice) View.VISIBLE else View.GONE

        // Adds a 30dp top margin above the title only when showVoice is set; otherwise restores
        // the margin the title view had before its first bind.
        val defaultTopMargin = holder.titleView.tag as? Int
            ?: (holder.titleView.layoutParams as ConstraintLayout.LayoutParams).topMargin.also { holder.titleView.tag = it }
        if (showVoice) {
            val layoutParams = holder.titleView.layoutParams as ConstraintLayout.LayoutParams
            val context = holder.itemView.context
            layoutParams.topMargin = DensityUtil.dpToPx(context, 30f)
            holder.titleView.layoutParams = layoutParams
        } else {
            val layoutParams = holder.titleView.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.topMargin = defaultTopMargin
            holder.titleView.layoutParams = layoutParams
        }

        // Scales sizes from a 750-unit design width to the real screen: on a 1080px-wide screen,
        // ratio = 1.44 and the icon becomes (160 * 1.44).toInt() = 230px square.
        val ratio = ScreenUtils.getScreenWidth(holder.itemView.context) / 750f
        holder.iconView.apply {
            layoutParams.apply {
                val width = (160 * ratio).toInt()
                this.width = width
                height = width
            }
            // Assigning the params back makes the view apply the new width and height.
            layoutParams = this.layoutParams
        }
        holder.voiceView.visibility = when (TextUtils.isEmpty(voiceUrl)) {
            true -> View.GONE
            false -> View.VISIBLE
        }
        holder.durationView.visibility = when (TextUtils.isEmpty(duration)) {
            true -> View.GONE
            false -> View.VISIBLE
        }
        // Two apostrophes follow the value, so "12" is shown as 12''. The text is set even when
        // the view is hidden.
        holder.durationView.text = "$duration''"
        if (voicePlaying) {
            holder.volumeView.setImageResource(voiceIconRes)
        } else {
            holder.volumeView.setImageResource(R.drawable.adventure_voice_3)
        }
        holder.titleView.visibility = when (TextUtils.isEmpty(title)) {
            true -> View.GONE
            false -> View.VISIBLE
        }
        holder.contentView.visibility = when (TextUtils.isEmpty(content)) {
            true -> View.GONE
            false -> View.VISIBLE
        }

        holder.titleView.text = title
        holder.contentView.text = content
        // When iconUrl is empty the view is hidden, but the Glide load below still runs with the
        // empty URL.
        holder.iconView.visibility = if (!TextUtils.isEmpty(iconUrl)) View.VISIBLE else View.GONE
        // The same placeholder drawable is shown while loading and on error, and the corners are
        // rounded by 12dp converted to pixels.
        GlideApp.with(holder.itemView.context)
            .load(iconUrl)
            .apply(
                RequestOptions
                    .bitmapTransform(
                        RoundedCorners(
                            DensityUtil.dpToPx(
                                holder.itemView.context,
                            12f
                        )
                    )
                )
            )
            .placeholder(R.drawable.game_placeholder_square_round)
            .error(R.drawable.game_placeholder_square_round)
            .into(holder.iconView)
    }

}

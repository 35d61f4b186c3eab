/*
 * Binds one medal timeline entry: an icon, name, description, two date texts, and flower and
 * favorite buttons with counts and Lottie animations. onCreateViewHolder loads the animations and
 * the date typeface once per view, and onBindViewHolder fills the row from the item and tags both
 * button containers with the item and holder. A single ClickHandler shared by all rows reads those
 * tags back, plays or resets the matching animation and reports the click through clickCallback.
 * setCountText colors and formats both counts by whether the user has already acted.
 */
package com.iqiyi.cola.user.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.Typeface
import android.support.constraint.ConstraintLayout
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.ViewIds.Id
import com.iqiyi.cola.user.model.MedalTracesResp
import android.support.v4.content.ContextCompat
import me.drakeet.multitype.ItemViewBinder

class TimeLineItemDelegate : ItemViewBinder<MedalTracesResp.TimeLine, UserViewHolder>() {

    // Called with the item, the action (1 = flower, 2 = favorite) and the holder's position;
    // returning false for a flower skips its animation.
    var clickCallback: ((MedalTracesResp.TimeLine, Int, Int) -> Boolean)? = null

    /**
     * One listener instance serves every row and tells rows apart only through the view tags set
     * in onBindViewHolder.
     */
    private val viewClickAction: (View) -> Unit = ClickHandler()

    companion object {
        private val todayYesterdayLabels = listOf("今天", "昨天")
    }

    private inner class ClickHandler : (View) -> Unit {
        override fun invoke(view: View) {
            // Tags are rewritten on each bind, so a recycled row reports its current item rather
            // than the one it was created for.
            val item = view.getTag(R.id.item_5_click)
            val holder = view.getTag(R.id.item_5_holder) as UserViewHolder
            // Returns before any animation or callback when no TimeLine item is tagged.
            if (item !is MedalTracesResp.TimeLine) {
                return
            }
            when (view.id) {
                R.id.flowerContainer -> {
                    // The callback runs first so its result can veto the animation; with no
                    // callback, handle is null, which is not false, so the flower still animates.
                    val handle = clickCallback?.invoke(item, 1, holder.adapterPosition)
                    val flowerIv = holder.itemView.findViewById<LottieAnimationView>(Id.flowerIv)
                    // An animation already in progress is not restarted, so taps during playback
                    // only reach the callback.
                    if (!flowerIv.isAnimating && handle != false) {
                        flowerIv.playAnimation()
                        flowerIv.addAnimatorListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator?) {
                                super.onAnimationEnd(animation)
                                flowerIv.let {
                                    // Pins the view on its last frame and drops this one-shot
                                    // listener so later plays do not run it again.
                                    it.setProgress(1F)
                                    it.removeAllAnimatorListeners()
                                }
                            }
                        })
                    }
                }
                R.id.favoriteContainer -> {
                    // An unpraised item plays the favorite animation from the start, cancelling
                    // any playback in progress; a praised one jumps back to the first frame. In
                    // both cases the callback runs after the view changes, and isPraise itself is
                    // not changed here.
                    if (item.isPraise == 0) {
                        val favoriteIv = holder.itemView.findViewById<LottieAnimationView>(
                                Id.favoriteIv)
                        if (favoriteIv.isAnimating) {
                            favoriteIv.cancelAnimation()
                        }
                        favoriteIv.playAnimation()
                        favoriteIv.addAnimatorListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator?) {
                                super.onAnimationEnd(animation)
                                favoriteIv.let {
                                    it.setProgress(1F)
                                    it.removeAllAnimatorListeners()
                                }
                            }
                        })
                        clickCallback?.invoke(item, 2, holder.adapterPosition)
                    } else {
                        val favoriteIv = holder.itemView.findViewById<LottieAnimationView>(
                                Id.favoriteIv)
                        if (favoriteIv.isAnimating) {
                            favoriteIv.cancelAnimation()
                        }
                        favoriteIv.setProgress(0F)
                        clickCallback?.invoke(item, 2, holder.adapterPosition)
                    }
                }
            }
        }
    }


    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): UserViewHolder {
        val rootView = inflater.inflate(R.layout.layout_up_view_type_5, parent, false)

        // repeatCount 0 makes each playAnimation run once, ending on the frame that the
        // ClickHandler listeners then pin.
        rootView.findViewById<LottieAnimationView>(Id.flowerIv).apply {
            setAnimation("flower.zip")
            repeatMode = LottieDrawable.RESTART
            repeatCount = 0
        }
        rootView.findViewById<LottieAnimationView>(Id.favoriteIv).apply {
            setAnimation("favorite.zip")
            repeatMode = LottieDrawable.RESTART
            repeatCount = 0
        }
        rootView.findViewById<TextView>(Id.timeLine1Tv).run {
            // The typeface is created from assets for every new holder; only timeLine1Tv uses it.
            typeface = Typeface.createFromAsset(parent.context.assets, "fonts/DIN-Bold.otf")
        }
        return UserViewHolder(rootView)
    }

    override fun onBindViewHolder(holder: UserViewHolder, item: MedalTracesResp.TimeLine) {
        with(holder.itemView) {

            GlideApp.with(findViewById<ImageView>(Id.timeLineIv))
                    .load(item.content?.medalIcon)
                    .placeholder(R.drawable.my_feeds_medal_place_holder)
                    .error(R.drawable.my_feeds_medal_place_holder)
                    .into(findViewById<ImageView>(Id.timeLineIv))
            findViewById<TextView>(Id.timeLineTitleTv).text = item.content?.medalName
            findViewById<TextView>(Id.timeLineDetailTv).text = item.content?.medalDescription

            // true while the flower has not been sent / the item has not been praised yet
            val flowerInitType = item.isSendFlower <= 0
            val favoriteInitType = item.isPraise == 0

            // For example, flowerInitType is true when isSendFlower is 0 or negative, so the
            // flower count gets color_53, while 3 gives color_6.
            setCountText(holder, flowerInitType, item.flowerNum, findViewById(Id.flowerCountTv))
            setCountText(holder, favoriteInitType, item.praiseNum, findViewById(Id.favoriteCountTv))
            // Item and holder go on both containers because ClickHandler receives only the clicked
            // View.
            findViewById<ConstraintLayout>(Id.flowerContainer).setTag(R.id.item_5_click, item)
            findViewById<ConstraintLayout>(Id.favoriteContainer).setTag(R.id.item_5_click, item)
            findViewById<ConstraintLayout>(Id.flowerContainer).setTag(R.id.item_5_holder, holder)
            findViewById<ConstraintLayout>(Id.favoriteContainer).setTag(R.id.item_5_holder, holder)
            findViewById<LottieAnimationView>(Id.flowerIv).let {
                // A running animation is left alone so a rebind during playback does not cut it
                // off; otherwise progress 1 shows the done state and 0 the idle one.
                if (!it.isAnimating) {
                    it.progress = if (item.isSendFlower > 0) {
                        1F
                    } else {
                        0F
                    }
                }
            }
            // flower2Iv is shown only once a flower has been sent, matching the flower progress
            // above.
            findViewById<ImageView>(Id.flower2Iv).setVisibility(if (item.isSendFlower > 0) View.VISIBLE else View.GONE)
            findViewById<LottieAnimationView>(Id.favoriteIv).let {
                if (!it.isAnimating) {
                    it.progress = if (item.isPraise != 0) {
                        1F
                    } else {
                        0F
                    }
                }
            }
            findViewById<ConstraintLayout>(Id.flowerContainer).setOnClickListener(viewClickAction)
            findViewById<ConstraintLayout>(Id.favoriteContainer).setOnClickListener(viewClickAction)

            // Entries whose first date text equals one of the two stored labels get the sp_15
            // size; any other text gets sp_25.
            if (todayYesterdayLabels.contains(item.gainTime1)) {
                findViewById<TextView>(Id.timeLine1Tv).run {
                    text = item.gainTime1
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.sp_15).toFloat())
                }
            } else {
                findViewById<TextView>(Id.timeLine1Tv).run {
                    text = item.gainTime1
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.sp_25).toFloat())
                }
            }
            findViewById<TextView>(Id.timeLine2Tv).run {
                text = item.gainTime2
            }
        }
    }

    /**
     * Both branches format the count the same way and differ only in text color: color_53 before
     * the user has acted, color_6 after.
     */
    private fun setCountText(holder: UserViewHolder, initType: Boolean, count: Int, textView: TextView) {
        if (initType) {
            textView.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.color_53))
            // Counts below 10000 show as plain digits, for example 9999 gives "9999".
            textView.text = if (count < 10000) {
                "$count"
            } else {
                val countFloat = count.toFloat()
                // Larger counts are capped at 999000 and divided by 10000 before formatting into
                // template_count: 25000 passes 2.5, and 5000000 is capped to 999000, passing 99.9.
                val max = if (countFloat > 999000f) 999000f else countFloat
                holder.itemView.context.getString(R.string.template_count, DecimalFormats.format.format(max / 10000))
            }
        } else {
            textView.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.color_6))
            textView.text = if (count < 10000) {
                "$count"
            } else {
                val countFloat = count.toFloat()
                val max = if (countFloat > 999000f) 999000f else countFloat
                holder.itemView.context.getString(R.string.template_count, DecimalFormats.format.format(max / 10000))
            }
        }

    }
}

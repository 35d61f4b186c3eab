/*
 * Fills one vertical, horizontally centred reward cell (icon, name and count) from a vitality
 * item, a reward item or a plain coin count. Each bind loads the icon through Glide and writes the
 * count as "x" followed by the number.
 */
package com.iqiyi.cola.goldlottery.view

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.goldlottery.model.RewardItem
import com.iqiyi.cola.goldlottery.model.VitalityItem
import kotlinx.android.synthetic.main.get_reward_item.view.*

class GetRewardItem @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        inflateLayout(context)
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
    }

    private fun inflateLayout(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.get_reward_item, this)
    }

    fun bindVitalityItem(vitalityItem: VitalityItem?, state: Int) {
        // The DIN-Medium font is loaded from assets on every bind call, before the null check, so
        // it is applied even when the item is null.
        num.typeface = Typeface.createFromAsset(num.context.assets, "fonts/DIN-Medium.otf")
        // A null item leaves the previous icon and texts in place.
        if (vitalityItem != null) {

            // State 1 dims the icon, name and count to 40% opacity; nothing in this class raises
            // alpha again, so a reused cell stays dimmed.
            if (state == 1) {
                name.alpha = 0.4f
                num.alpha = 0.4f
                icon.alpha = 0.4f
            }

            GlideApp.with(icon)
                    .load(vitalityItem.icon)
                    .into(icon)
            name.text = vitalityItem.name
            // For example, a num of 3 shows as x3.
            num.text = "x" + vitalityItem.num
        }
    }

    fun bindCoins(coinsCount: Int) {
        num.typeface = Typeface.createFromAsset(num.context.assets, "fonts/DIN-Medium.otf")
        GlideApp.with(icon)
                .load(R.drawable.home_icon_jinbi)
                .into(icon)
        // The label is a fixed string, not taken from data.
        name.text = "金币"
        num.text = "x" + coinsCount
    }

    // Only the two texts change colour; the icon is left as it is.
    fun setTextWhite() {
        name.setTextColor(Color.parseColor("#ffffff"))
        num.setTextColor(Color.parseColor("#ffffff"))
    }

    fun bindRewardItem(rewardItem: RewardItem?, state: Int = 0) {
        num.typeface = Typeface.createFromAsset(num.context.assets, "fonts/DIN-Medium.otf")
        if (rewardItem != null) {
            GlideApp.with(icon)
                    .load(rewardItem.picUrl)
                    .into(icon)
            if (state == 1) {
                name.alpha = 0.4f
                num.alpha = 0.4f
                icon.alpha = 0.4f
            }
            // A null or empty realName falls back to name.
            if (rewardItem.realName?.isNotEmpty() == true){
                name.text = rewardItem.realName
            } else {
                name.text = rewardItem.name
            }
            num.text = "x" + rewardItem.num
        }
    }
}

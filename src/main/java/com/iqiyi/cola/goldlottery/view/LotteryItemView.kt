/*
 * Shows one lottery prize as an icon and a name over a background drawable that switches between
 * selected and unselected; the view starts out unselected.
 */
package com.iqiyi.cola.goldlottery.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.goldlottery.model.RewardItem

class LotteryItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private var iconView: ImageView? = null
    private var nameView: TextView? = null

    init {
        inflateLayout(context)
        setBackgroundResource(R.drawable.lottery_award_unselected)
        bindViews()
    }

    /**
     * Looks up the child views once after inflating, so every bindReward call reuses them.
     */
    private fun bindViews() {
        iconView = findViewById(R.id.icon)
        nameView = findViewById(R.id.name)
    }

    private fun inflateLayout(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.lottery_item_layout, this)
    }

    /**
     * An empty picUrl or name skips that part and leaves whatever the view showed before.
     */
    fun bindReward(rewardItem: RewardItem) {
        iconView?.let { iv ->
            if (rewardItem.picUrl.isNotEmpty()) {
                // The Glide request is tied to the view's context rather than to the ImageView.
                GlideApp.with(context).load(rewardItem.picUrl).into(iv)
            }
        }
        nameView?.let { nv ->
            if (rewardItem.name.isNotEmpty()) {
                nv.text = rewardItem.name
            }
        }
    }

    /**
     * Only the background resource changes; the icon and name stay as they were bound.
     */
    fun setSelectedState(selected: Boolean) {
        if (selected) {
            setBackgroundResource(R.drawable.lottery_award_selected)
        } else {
            setBackgroundResource(R.drawable.lottery_award_unselected)
        }
    }
}

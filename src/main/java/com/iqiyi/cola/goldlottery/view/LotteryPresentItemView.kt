/*
 * Reward tile that shows an icon, a count and a name for one RewardItem; its views are found once
 * after inflation and filled in by bindRewardItem.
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

class LotteryPresentItemView : RelativeLayout {

    private var iconView: ImageView? = null
    private var numView: TextView? = null
    private var nameView: TextView? = null


    constructor(ctx: Context?, attrs: AttributeSet?) : this(ctx, attrs, 0)

    constructor(ctx: Context?, attrs: AttributeSet?, defStyle: Int) :
            super(ctx, attrs, defStyle) {
        initView(ctx)
    }

    private fun initView(ctx: Context?) {
        LayoutInflater.from(ctx).inflate(R.layout.lottery_present_item_layout, this)
        // Each lookup may be null, and binding uses safe calls, so an absent view is simply left
        // unset.
        iconView = findViewById(R.id.icon)
        numView = findViewById(R.id.num)
        nameView = findViewById(R.id.name)
    }


    fun bindRewardItem(rewardItem: RewardItem) {
        iconView?.let {
            // The load starts for any picUrl, with no empty check and no transform applied.
            GlideApp.with(context).load(rewardItem.picUrl).into(iconView!!)
        }
        numView?.text = rewardItem.num.toString()
        nameView?.text = rewardItem.name
    }
}

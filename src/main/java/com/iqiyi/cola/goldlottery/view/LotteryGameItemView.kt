/*
 * Vertical, horizontally centred tile that shows one game's square icon and name, both taken from
 * the GameDetail passed to bindGameDetail.
 */
package com.iqiyi.cola.goldlottery.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.game.asset.GameDetail

class LotteryGameItemView : LinearLayout {

    private var iconView: ImageView? = null
    private var nameView: TextView? = null


    constructor(ctx: Context?, attrs: AttributeSet?) : this(ctx, attrs, 0)

    constructor(ctx: Context?, attrs: AttributeSet?, defStyle: Int) :
            super(ctx, attrs, defStyle) {
        // The layout is inflated first; orientation and gravity then apply to this LinearLayout,
        // which holds the inflated children.
        initView(ctx)
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
    }

    private fun initView(ctx: Context?) {
        LayoutInflater.from(ctx).inflate(R.layout.lottery_game_item_layout, this)
        // Kept nullable, so if the layout lacks either id, binding skips that part instead of
        // failing.
        iconView = findViewById(R.id.game_icon)
        nameView = findViewById(R.id.game_name)
    }


    /**
     * When the square icon is empty, no load is started, so the image view keeps whatever it
     * showed before.
     */
    fun bindGameDetail(gameDetail: GameDetail) {
        iconView?.let {
            if (gameDetail.gameSquareIcon.isNotEmpty()) {
                // The loaded bitmap is cut to rounded corners with a 25-pixel radius before it is
                // shown.
                GlideApp.with(context).load(gameDetail.gameSquareIcon).apply(RequestOptions.bitmapTransform(RoundedCorners(25))).into(iconView!!)
            }
        }
        nameView?.text = gameDetail.gameName
    }
}

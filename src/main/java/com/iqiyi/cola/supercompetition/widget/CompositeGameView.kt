/*
 * One view with two modes that share the same image, name and mask children. bindCard turns it
 * into a rounded game card whose look follows the game's completion status, and bindCircle turns
 * it into a round treasure-box button whose mask follows the treasure status. Each bind sets the
 * background, loads the image through Glide with a corner transformation and replaces the click
 * listener with one that passes the bound model to the callback. setEnabled also shows or hides
 * the mask, so a later call to it overrides what a bind chose.
 */
package com.iqiyi.cola.supercompetition.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.supercompetition.model.CycleTreasureInfo
import com.iqiyi.cola.supercompetition.model.GameProgressInfo
import com.iqiyi.cola.util.dpToPx
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import kotlinx.android.synthetic.main.layout_composite_game_view.view.*

/**
 * 复合游戏卡片和宝箱圈
 */
class CompositeGameView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        val padding = context.dpToPx(4f).toInt()
        setPadding(padding, padding, padding, padding)
        LayoutInflater.from(context).inflate(R.layout.layout_composite_game_view, this)
    }


    //绑定复合游戏卡片
    fun bindCard(info: GameProgressInfo, callback: ((GameProgressInfo) -> Unit)?) {
        setBackgroundResource(R.drawable.bg_white_rounded_rect_12)
        GlideApp.with(this@CompositeGameView)
                .load(info.gameIcon)
                .transform(RoundedCornersTransformation(context.dpToPx(10f).toInt(), 0, RoundedCornersTransformation.CornerType.ALL))
                .into(imageView)
        gameName.text = info.gameName
        // Status 0 masks the card and stops any flashing, 1 removes the mask and flashes the name,
        // and 2 shows the completion tag. Other values leave the children as a previous bind left
        // them, which matters when the view is rebound.
        when(info.completedStatus){
            0 -> {
                completeTagIv .visibility = View.GONE
                gameName.clearAnimation()
                maskView.visibility = View.VISIBLE
                maskView.setBackgroundResource(R.drawable.bg_disable_mask_rect)

            }
            1 -> {
                completeTagIv .visibility = View.GONE
                maskView.visibility = View.GONE
                //透明度文字闪烁
                val animation = AlphaAnimation(0.5f, 1.0f)
                animation.duration = 1000 //闪烁时间间隔
                animation.repeatCount = Animation.INFINITE //闪烁次数无限循环
                animation.repeatMode = Animation.REVERSE //闪烁模式采用逆序
                gameName.startAnimation(animation) //开始闪烁
            }
            2 -> {
                // Clearing the animation here and in case 0 stops the flashing left by an earlier
                // status-1 bind.
                gameName.clearAnimation()
                maskView.visibility = View.GONE
                completeTagIv.visibility = View.VISIBLE
            }
        }
        setOnClickListener { callback?.invoke(info) }
    }

    //绑定宝箱圈
    fun bindCircle(info: CycleTreasureInfo, callback: ((CycleTreasureInfo) -> Unit)?) {
        setBackgroundResource(R.drawable.bg_white_circle)
        // In circle mode only the treasure image is shown, without a name.
        gameName.visibility = View.GONE
        GlideApp.with(this@CompositeGameView)
                .load(R.drawable.tzs_bx_g2x)
                .transform(RoundedCornersTransformation(context.dpToPx(65f).toInt() / 2, 0, RoundedCornersTransformation.CornerType.ALL))
                .into(imageView)

        // Status 0 dims the box with the circular mask; any other status shows it uncovered.
        if (info.treasureStatus == 0) {
            maskView.visibility = View.VISIBLE
            maskView.setBackgroundResource(R.drawable.bg_disable_mask_circle)
        } else {
            maskView.visibility = View.GONE
        }


        setOnClickListener { callback?.invoke(info) }
    }

    //使用该方法时候，需要同步maskView的显隐
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Enabling hides the mask and disabling shows it, without changing its background
        // drawable, so it keeps the rect or circle shape set by the last bind.
        if (enabled) {
            maskView.visibility = View.GONE
        } else {
            maskView.visibility = View.VISIBLE
        }
    }
}

/*
 * Row view that shows a GameLevel's icon, name, level and rank, or blanks itself when given null.
 * For single-player games bind shows a score and label. For other games it shows a badge and
 * stars, with stars drawn as icons up to five and as one icon plus a count above that. The rank's
 * visibility and text size depend on its range. Because unbind hides every child, bind must make
 * each view it uses visible again.
 */
package com.iqiyi.cola.user.widget

import android.content.Context
import android.graphics.Color
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.user.model.GameLevel
import kotlinx.android.synthetic.main.layout_game_level_item.view.*
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import top.defaults.drawabletoolbox.DrawableBuilder
import top.defaults.drawabletoolbox.StateListDrawableBuilder

class GameLevelItemView @JvmOverloads
constructor(context: Context?,
            attrs: AttributeSet?,
            defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    init {
        // White normally and color_16 while pressed, so the whole row gives touch feedback.
        background = StateListDrawableBuilder()
                .normal(DrawableBuilder().rectangle().solidColor(Color.WHITE).build())
                .pressed(DrawableBuilder().rectangle().solidColor(ContextCompat.getColor(context!!, R.color.color_16)).build())
                .build()
        // Children cannot take focus, so focus and clicks land on the row itself.
        descendantFocusability = FOCUS_BLOCK_DESCENDANTS

        // attachToRoot is true, so the layout's views become direct children of this
        // ConstraintLayout, which unbind walks.
        LayoutInflater.from(context).inflate(R.layout.layout_game_level_item, this, true)
    }

    fun bind(gameLevel: GameLevel?, listener: ((View) -> Unit)?) {
        if (gameLevel == null) {
            unbind()
        } else {
            // A listener that receives this view can read the bound GameLevel back through the
            // bind_data tag.
            setTag(R.id.bind_data, gameLevel)

            setOnClickListener(listener)

            // These two are set visible explicitly because a previous unbind may have hidden them.
            gameNameTv.visibility = View.VISIBLE
            gameIconIv.visibility = View.VISIBLE

            GlideApp.with(gameIconIv)
                    .load(gameLevel.gameSquareIcon)
                    .placeholder(R.drawable.game_placeholder_square)
                    .error(R.drawable.game_placeholder_square)
                    .transform(RoundedCornersTransformation(resources.getDimensionPixelSize(R.dimen.dp_8), 0, RoundedCornersTransformation.CornerType.ALL))
                    .into(gameIconIv)
            gameNameTv.text = gameLevel.gameName

            val stars = arrayOf(start1Iv, start2Iv, start3Iv, start4Iv, start5Iv)
            if (gameLevel.gameType == 2) {//single-player game
                stars.forEach { it.visibility = View.INVISIBLE }
                singleGameScoreLabel.visibility = View.VISIBLE
                singleGameScoreTv.visibility = View.VISIBLE
                badgeIconIv.visibility = View.INVISIBLE
                badgeNameTv.visibility = View.INVISIBLE
                starNumTv.visibility = View.INVISIBLE

                // The score is shown as the number's plain toString, with the label text taken
                // from description.
                singleGameScoreTv.text = gameLevel.gameScore.toString()
                singleGameScoreLabel.text = gameLevel.description
            } else {
                // GONE rather than INVISIBLE, so the score views take no space in the multiplayer
                // layout.
                singleGameScoreLabel.visibility = View.GONE
                singleGameScoreTv.visibility = View.GONE
                badgeIconIv.visibility = View.VISIBLE
                badgeNameTv.visibility = View.VISIBLE
                GlideApp.with(badgeIconIv)
                        .load(gameLevel.gameLevelIcon)
                        .into(badgeIconIv)
                badgeNameTv.text = gameLevel.gameLevelName

                // Each of the five icons shows filled when its index is below gameStar and empty
                // otherwise. With gameStar 3, indices 0–2 are filled and 3–4 empty. A value of 0
                // or below leaves all five empty.
                if (gameLevel.gameStar <= 5) {
                    stars.forEachIndexed { index, imageView ->
                        imageView.visibility = View.VISIBLE
                        GlideApp.with(imageView)
                                .load(if (index < gameLevel.gameStar) R.drawable.game_settlement_stary3 else R.drawable.game_settlement_starg3)
                                .into(imageView)
                    }

                    // The count text is hidden because the icons already show the number.
                    starNumTv.visibility = View.INVISIBLE
                } else {
                    // Above five, only start1Iv stays, shown filled, and the count is shown as text.
                    stars.filter { it != start1Iv }.forEach { it.visibility = View.INVISIBLE }
                    start1Iv.visibility = View.VISIBLE
                    GlideApp.with(start1Iv)
                            .load(R.drawable.game_settlement_stary3)
                            .into(start1Iv)
                    starNumTv.visibility = View.VISIBLE
                    // amount_template formats the count. With gameStar 8, one filled star is
                    // followed by the formatted 8.
                    starNumTv.text = resources.getString(R.string.amount_template, gameLevel.gameStar.toString())
                }
            }

            // Ranks of 10 or more use the smaller sp_18 text so that wider numbers fit. For
            // example, rank 12 shows at sp_18.
            if (gameLevel.gameRank >= 10) {
                gameRankIv.visibility = View.VISIBLE
                gameRankTv.visibility = View.VISIBLE

                GlideApp.with(gameRankIv)
                        .load(R.drawable.my_leaderboard_number)
                        .into(gameRankIv)
                gameRankTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.sp_18))
            } else {
                // Ranks 1–9 use the larger sp_24 text. Zero or negative ranks hide both rank
                // views.
                if (gameLevel.gameRank in 1..9) {
                    gameRankIv.visibility = View.VISIBLE
                    gameRankTv.visibility = View.VISIBLE

                    GlideApp.with(gameRankIv)
                            .load(R.drawable.my_leaderboard_number)
                            .into(gameRankIv)
                    gameRankTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.sp_24))
                } else {
                    gameRankIv.visibility = View.GONE
                    gameRankTv.visibility = View.GONE
                }
            }

            // The text is set in every case, even when the rank views are GONE.
            gameRankTv.text = gameLevel.gameRank.toString()
        }
    }

    private fun unbind() {
        // Clearing the tag and the listener means an empty row exposes no stale item and ignores
        // taps.
        setTag(R.id.bind_data, null)

        setOnClickListener(null)

        // Every direct child is hidden rather than removed, so the row keeps its size and a later
        // bind can re-show only the views it needs.
        for (i in 0 until childCount) {
            val childView = getChildAt(i)
            childView.visibility = View.INVISIBLE
        }
    }
}

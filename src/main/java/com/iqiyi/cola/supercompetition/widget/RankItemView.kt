/*
 * Row view for a ranking list that inflates its item layout and then lets callers style it and
 * fill it with data. setItemBackground builds a pressed/normal state-list background whose corner
 * shape depends on a style code, and sets the divider's color and visibility. bindRankInfo fills
 * the rank badge or number, prize, nickname, portrait, result text and gender icon from one
 * RankInfo. Both methods reach child views through findCachedView, which memoizes findViewById per
 * id in a shared map, and they touch different views, so they can be called in either order.
 */
package com.iqiyi.cola.supercompetition.widget

import android.content.Context
import android.graphics.Typeface
import android.support.annotation.DrawableRes
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.ViewIds
import com.iqiyi.cola.supercompetition.model.RankInfo
import com.iqiyi.cola.util.dpToPx
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import top.defaults.drawabletoolbox.DrawableBuilder
import top.defaults.drawabletoolbox.StateListDrawableBuilder

class RankItemView : ConstraintLayout {
    /**
     * Created lazily by findCachedView and maps a view id to its found child; getOrPut treats a
     * stored null as absent, so an id that was not found is looked up again on the next call.
     */
    private var viewCache: HashMap<Int, View?>? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.layout_competition_rank_list_item, this)
    }

    /**
     * The pair holds color resources: first is drawn normally, second while pressed. The style
     * picks corners: 0 rounds the top two, 1 rounds none, 2 rounds the bottom two, 3 rounds all
     * four, each with a 10dp radius. Any other style clears the background to null and leaves the
     * divider color unchanged.
     */
    fun setItemBackground(style: Int, itemBgColorPair: Pair<Int, Int>, visible: Boolean) {
        val bg = when (style) {
            0 -> {
                findCachedView<View>(ViewIds.id.divider).setBackgroundResource(R.color.color_7)

                StateListDrawableBuilder()
                        .normal(DrawableBuilder()
                                .rectangle().solidColor(getColorCompat(itemBgColorPair.first))
                                .topLeftRadius(context.dpToPx(10f).toInt())
                                .topRightRadius(context.dpToPx(10f).toInt())
                                .build())
                        .pressed(DrawableBuilder()
                                .rectangle().solidColor(getColorCompat(itemBgColorPair.second))
                                .topLeftRadius(context.dpToPx(10f).toInt())
                                .topRightRadius(context.dpToPx(10f).toInt())
                                .build())
                        .build()
            }

            1 -> {
                // Styles 0 and 1 paint the divider with color_7, while styles 2 and 3 make it
                // transparent, so it only shows a line for the first two shapes.
                findCachedView<View>(ViewIds.id.divider).setBackgroundResource(R.color.color_7)

                StateListDrawableBuilder()
                        .normal(DrawableBuilder()
                                .rectangle()
                                .solidColor(getColorCompat(itemBgColorPair.first)).build())
                        .pressed(DrawableBuilder()
                                .rectangle()
                                .solidColor(getColorCompat(itemBgColorPair.second)).build())
                        .build()
            }

            2 -> {
                findCachedView<View>(ViewIds.id.divider).setBackgroundResource(R.color.color_transparent)

                StateListDrawableBuilder()
                        .normal(DrawableBuilder()
                                .rectangle()
                                .solidColor(getColorCompat(itemBgColorPair.first))
                                .bottomLeftRadius(context.dpToPx(10f).toInt()).bottomRightRadius(context.dpToPx(10f).toInt())
                                .build())
                        .pressed(DrawableBuilder()
                                .rectangle()
                                .solidColor(getColorCompat(itemBgColorPair.second))
                                .bottomLeftRadius(context.dpToPx(10f).toInt()).bottomRightRadius(context.dpToPx(10f).toInt())
                                .build())
                        .build()
            }

            3 -> {
                findCachedView<View>(ViewIds.id.divider).setBackgroundResource(R.color.color_transparent)

                StateListDrawableBuilder()
                        .normal(DrawableBuilder()
                                .rectangle()
                                .solidColor(getColorCompat(itemBgColorPair.first))
                                .cornerRadius(context.dpToPx(10f).toInt())
                                .build())
                        .pressed(DrawableBuilder()
                                .rectangle()
                                .solidColor(getColorCompat(itemBgColorPair.second))
                                .cornerRadius(context.dpToPx(10f).toInt())
                                .build())
                        .build()
            }

            else -> null
        }

        // The background goes on the inner contentView, not on this layout, so the divider's own
        // background stays separate.
        findCachedView<ConstraintLayout>(ViewIds.id.contentView).background = bg
        // INVISIBLE rather than GONE keeps the divider's space in the layout, so row height does
        // not change with the flag.
        findCachedView<View>(ViewIds.id.divider).visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    fun bindRankInfo(rankInfo: RankInfo, type: Int) {

        // A rank string that does not parse as an integer shows outOfRankTv instead of a number.
        // For example "2" gives the silver icon, "15" shows the text 15, and a non-numeric string
        // shows only outOfRankTv.
        val rank = rankInfo.rank.toIntOrNull()
        if (rank == null) {
            findCachedView<ImageView>(ViewIds.id.rankIv).visibility = View.INVISIBLE
            findCachedView<TextView>(ViewIds.id.rankTv).visibility = View.INVISIBLE
            findCachedView<TextView>(ViewIds.id.outOfRankTv).visibility = View.VISIBLE
        } else {
            if (rank in 1..3) {
                findCachedView<ImageView>(ViewIds.id.rankIv).visibility = View.VISIBLE
                findCachedView<TextView>(ViewIds.id.rankTv).visibility = View.INVISIBLE
                findCachedView<TextView>(ViewIds.id.outOfRankTv).visibility = View.INVISIBLE

                GlideApp.with(findCachedView<ImageView>(ViewIds.id.rankIv))
                        .load(getRankIconRes(rank))
                        .into(findCachedView<ImageView>(ViewIds.id.rankIv))

                // These award views are hidden only for the moment; the prize block below runs
                // afterwards and shows them again when prizeInfo is non-null, so the prize is what
                // finally decides their visibility.
                findCachedView<TextView>(ViewIds.id.rankAwardAmountTv).visibility = View.INVISIBLE
                findCachedView<ImageView>(ViewIds.id.rankAwardIv).visibility = View.INVISIBLE
            } else {
                findCachedView<ImageView>(ViewIds.id.rankIv).visibility = View.INVISIBLE
                findCachedView<TextView>(ViewIds.id.rankTv).visibility = View.VISIBLE
                findCachedView<TextView>(ViewIds.id.outOfRankTv).visibility = View.INVISIBLE

                findCachedView<TextView>(ViewIds.id.rankTv).text = rank.toString()
            }
        }

        val prizeInfo = rankInfo.prizeInfo
        // Without prize info, both award views are hidden whatever rank the row has.
        if (prizeInfo == null) {

            findCachedView<TextView>(ViewIds.id.rankAwardAmountTv).visibility = View.INVISIBLE
            findCachedView<ImageView>(ViewIds.id.rankAwardIv).visibility = View.INVISIBLE

        } else {

            findCachedView<TextView>(ViewIds.id.rankAwardAmountTv).visibility = View.VISIBLE
            findCachedView<ImageView>(ViewIds.id.rankAwardIv).visibility = View.VISIBLE

            GlideApp.with(findCachedView<ImageView>(ViewIds.id.rankAwardIv))
                    .load(prizeInfo.prizeIcon)
                    .into(findCachedView<ImageView>(ViewIds.id.rankAwardIv))

            // prizeNum is turned into a string before being passed to the amount_template
            // resource.
            findCachedView<TextView>(ViewIds.id.rankAwardAmountTv).text = context.getString(R.string.amount_template, prizeInfo.prizeNum.toString())
        }

        findCachedView<TextView>(ViewIds.id.nickName).text = rankInfo.userInfo.nickName

        // The portrait shows default_icon until loading finishes and is clipped with a 21dp radius
        // on all corners.
        GlideApp.with(findCachedView<ImageView>(ViewIds.id.rankUserPortraitIv))
                .load(rankInfo.userInfo.userIcon)
                .placeholder(R.drawable.default_icon)
                .transform(RoundedCornersTransformation(context.dpToPx(21f).toInt(), 0, RoundedCornersTransformation.CornerType.ALL))
                .into(findCachedView<ImageView>(ViewIds.id.rankUserPortraitIv))

        // Only types 1, 2, 3, 4 and 6 set roundInfo; any other type leaves whatever text and style
        // the view already had.
        when (type) {

            // Type 6 shows extendInfo in color_15 at full opacity. The setTypeface call further
            // down replaces the font loaded from assets, so the text is drawn in the default
            // typeface, bold.
            6 -> {
                findCachedView<TextView>(ViewIds.id.rankAwardAmountTv).apply {
                    alpha = 1F
                }
                findCachedView<TextView>(ViewIds.id.roundInfo).apply {
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/DIN-Bold.otf")

                    this.text = rankInfo.extendInfo
                    this.setTextColor(ContextCompat.getColor(context, R.color.color_15))
                    this.alpha = 1F
                    this.setTypeface(Typeface.DEFAULT, Typeface.BOLD)
                }
            }

            1 -> {
                findCachedView<TextView>(ViewIds.id.roundInfo).text = String.format("%d胜", rankInfo.winNum)

            }

            // A null roundNum sets nothing. A positive roundNum with winNum 0 shows the round
            // before with 8 wins: roundNum 3 gives "2轮8胜", and roundNum 1 gives just "8胜".
            // Otherwise a positive roundNum shows both values, so 3 and 5 give "3轮5胜". A roundNum
            // of zero or below shows only the win count.
            2 -> {
                rankInfo.roundNum?.apply {
                    if (this > 0) {
                        if (rankInfo.winNum == 0 && rankInfo.roundNum!! > 0) {
                            if (this - 1 == 0) {
                                findCachedView<TextView>(ViewIds.id.roundInfo).text = String.format("%d胜", 8)
                            } else {
                                findCachedView<TextView>(ViewIds.id.roundInfo).text = String.format("%d轮%d胜", this - 1, 8)
                            }
                        } else {
                            findCachedView<TextView>(ViewIds.id.roundInfo).text = String.format("%d轮%d胜", this, rankInfo.winNum)
                        }

                    } else {
                        findCachedView<TextView>(ViewIds.id.roundInfo).text = String.format("%d胜", rankInfo.winNum)
                    }
                }
            }

            3 -> {
                // Type 3 shows winNum as a streak, while types 1 and 4 show it as a plain win
                // count.
                findCachedView<TextView>(ViewIds.id.roundInfo).text = String.format("%d连胜", rankInfo.winNum)
            }

            4 -> {
                findCachedView<TextView>(ViewIds.id.roundInfo).text = String.format("%d胜", rankInfo.winNum)
            }
        }

        val rankUserGender = rankInfo.userInfo.sex
        // A sex of 1 loads the male icon and any other non-null value loads the female one; a null
        // sex leaves the current image in place.
        rankUserGender?.let {
            GlideApp
                    .with(findCachedView<ImageView>(ViewIds.id.rankUserGenderIv))
                    .load(if (it == 1) R.drawable.ic_user_gender_male else R.drawable.ic_user_gender_female)
                    .into(findCachedView<ImageView>(ViewIds.id.rankUserGenderIv))
        }

    }


    private fun getColorCompat(colorRes: Int) = ContextCompat.getColor(context, colorRes)

    @DrawableRes
    private fun getRankIconRes(rank: Int): Int {
        var iconRes = R.drawable.match_copper
        when (rank) {

            1 -> iconRes = R.drawable.match_gold

            2 -> iconRes = R.drawable.match_silver
        }

        return iconRes

    }

    /**
     * The result is cast unchecked to T, so asking for the wrong view type fails with a
     * ClassCastException where the result is used, not here.
     */
    fun <T : View?> findCachedView(id: Int): T {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        return viewCache!!.getOrPut(id, { findViewById<View>(id) }) as T
    }

    companion object {
        /**
         * Color resource pairs in (normal, pressed) order, matching how setItemBackground reads
         * itemBgColorPair.
         */
        val defaultColorPair = Pair(R.color.color_4, R.color.color_16)

        val highlightColorPair = Pair(R.color.color_60, R.color.color_61)
    }
}

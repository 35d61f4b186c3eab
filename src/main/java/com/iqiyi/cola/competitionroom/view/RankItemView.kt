/*
 * A ranking row view that inflates its layout once at construction and is filled by bindItem from
 * a BoardRankItem. bindItem shows either a medal image for ranks 1 to 3 or a text rank. It then
 * sets the nickname, gender icon, rounded avatar, battle index and an optional tip. clear blanks
 * the texts and images but leaves visibility, colors and typefaces as the last bind set them.
 */
package com.iqiyi.cola.competitionroom.view

import android.content.Context
import android.graphics.Typeface
import android.support.annotation.DrawableRes
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.competitionroom.model.BoardRankItem
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import kotlinx.android.synthetic.main.layout_competition_room_rank_item.view.*

class RankItemView : ConstraintLayout {
    constructor(context: Context): this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(context, attributeSet, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.layout_competition_room_rank_item, this)
    }

    fun bindItem(item: BoardRankItem, showTip: Boolean = false) {
        val context = context
        // The font is loaded from assets on every bind and is used for numeric ranks and the
        // battle index.
        val typeface = Typeface.createFromAsset(context.assets, "fonts/DIN-Bold.otf")

        // A rank that does not parse as an Int, including null, is shown as raw text in color_51.
        // Ranks 1 to 3 show a medal image. Any other number, such as 0 or 15, is shown as text in
        // color_36 with the bold font.
        item.rank?.toIntOrNull().let {
            if (it == null) {
                rankIv.visibility = View.INVISIBLE
                rankTv.visibility = View.VISIBLE
                rankTv.text = item.rank
                rankTv.setTextColor(ContextCompat.getColor(context, R.color.color_51))
            } else if (it in 1..3) {
                rankIv.visibility = View.VISIBLE
                rankTv.visibility = View.INVISIBLE
                GlideApp.with(rankIv)
                        .load(getRankImageRes(it))
                        .into(rankIv)

            } else {
                rankIv.visibility = View.INVISIBLE
                rankTv.visibility = View.VISIBLE
                rankTv.text = it.toString()
                rankTv.setTextColor(ContextCompat.getColor(context, R.color.color_36))
                rankTv.typeface = typeface
            }
        }

        nicKNameTv.text = item.userInfo?.nickName

        GlideApp.with(battleIndexIv)
                .load(R.drawable.jingsaifang_icon_zhanli)
                .into(battleIndexIv)

        // Only sex equal to 1 selects the male icon; any other value, or a missing userInfo, falls
        // through to the female icon.
        GlideApp.with(rankUserGenderIv).load(
                if (item.userInfo?.sex == 1) {
                    R.drawable.ic_user_gender_male
                } else {
                    R.drawable.ic_user_gender_female
                }
        ).into(rankUserGenderIv)

        // default_icon is shown while the avatar loads and when the load fails. Its corners are
        // rounded by a dp_21 radius.
        GlideApp.with(rankUserPortraitIv).load(item.userInfo?.icon)
                .error(R.drawable.default_icon)
                .placeholder(R.drawable.default_icon)
                .transform(RoundedCornersTransformation(rankUserPortraitIv.context.resources.
                        getDimensionPixelSize(R.dimen.dp_21), 0, RoundedCornersTransformation.CornerType.ALL))
                .into(rankUserPortraitIv)

        battleIndexTv.typeface = typeface
        // A missing userInfo or forceValue leaves the battle index empty instead of showing
        // "null".
        battleIndexTv.text = item.userInfo?.forceValue?.toString() ?: ""

        // showTip defaults to false, so callers that omit it, such as RankAdapter, get a tip that
        // is GONE and takes no space.
        if (showTip) {
            tipsTv.text = item.desc
            tipsTv.visibility = View.VISIBLE
        } else {
            tipsTv.visibility = View.GONE
        }
    }

    // Setting resource 0 clears each image view's drawable.
    fun clear() {
        rankTv.text = ""
        nicKNameTv.text = ""
        battleIndexTv.text = ""
        tipsTv.text = ""
        rankIv.setImageResource(0)
        battleIndexIv.setImageResource(0)
        rankUserGenderIv.setImageResource(0)
        rankUserPortraitIv.setImageResource(0)
    }

    @DrawableRes
    private fun getRankImageRes(rank: Int): Int {
        return when (rank) {
            1 -> {
                R.drawable.match_gold
            }
            2 -> {
                R.drawable.match_silver
            }
            3 -> {
                R.drawable.match_copper
            }
            else -> {
                R.drawable.match_copper
            }
        }
    }
}

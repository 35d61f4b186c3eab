/*
 * Binds the row that shows the user's own rank. The four text views inside rankItemView get one
 * shared color, then bindRankInfo fills them from the RankInfo. The award and yesterday-status
 * texts are set next. Last, the background and divider are picked from the item's competition
 * type. All styling happens inside bind, so every rebind restyles the recycled view from scratch.
 */
package com.iqiyi.cola.supercompetition.binder

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.iqiyi.cola.R
import com.iqiyi.cola.supercompetition.model.RankInfo
import kotlinx.android.synthetic.main.layout_all_round_my_info.view.*
import me.drakeet.multitype.ItemViewBinder

class SelfRankBinder : ItemViewBinder<SelfRankBinder.SelfRankItem, SelfRankBinder.SelfRankViewHolder>() {

    override fun onBindViewHolder(holder: SelfRankViewHolder, item: SelfRankItem) {
        // Each bind writes the same fixed tag to the row view.
        holder.itemView.tag = 33
        holder.bind(item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): SelfRankViewHolder {
        val view = inflater.inflate(R.layout.layout_all_round_my_info, parent, false)
        return SelfRankViewHolder(view)
    }


    class SelfRankViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: SelfRankItem) {

            val rankItem = item.rankItem
            // These colors are set before bindRankInfo runs, so any text color that call sets on
            // the same views replaces them.
            itemView.rankItemView.findViewById<TextView>(R.id.nickName).setTextColor(ContextCompat.getColor(itemView.context, R.color.color_4))
            itemView.rankItemView.findViewById<TextView>(R.id.roundInfo).setTextColor(ContextCompat.getColor(itemView.context, R.color.color_4))
            itemView.rankItemView.findViewById<TextView>(R.id.rankTv).setTextColor(ContextCompat.getColor(itemView.context, R.color.color_4))
            itemView.rankItemView.findViewById<TextView>(R.id.outOfRankTv).setTextColor(ContextCompat.getColor(itemView.context, R.color.color_4))

            itemView.rankItemView.bindRankInfo(rankItem, item.type)

            itemView.rankAwardAmountTv.setTextColor(ContextCompat.getColor(itemView.context, R.color.color_42))
            // The yesterday rank is passed as the single format argument of a string resource
            // template.
            itemView.rankYesterdayStatusTv.text = itemView.context.getString(R.string.rank_yesterday_status_template, rankItem.yesterdayRank)

            // background and divider colors depend on the competition type
            when (item.type) {
                // Types 1 and 2 get the all-round background and divider, 3 gets the streak style
                // and 4 the love-pet style. Any other value changes neither, so the view keeps
                // whatever it already had.
                1 -> {
                    itemView.setBackgroundResource(R.drawable.all_round_competition_intro)
                    itemView.rankDivider.setBackgroundResource(R.color.color_41)
                }
                2 -> {
                    itemView.setBackgroundResource(R.drawable.all_round_competition_intro)
                    itemView.rankDivider.setBackgroundResource(R.color.color_41)
                }
                3 -> {
                    itemView.setBackgroundResource(R.drawable.streak_competition_intro)
                    itemView.rankDivider.setBackgroundResource(R.color.color_37)
                }
                4 -> {
                    itemView.setBackgroundResource(R.drawable.love_pet_competition_intro)
                    itemView.rankDivider.setBackgroundResource(R.color.color_4_alpha_80)
                    // Only type 4 recolors the yesterday-status text. Other types leave its color
                    // as it was.
                    itemView.rankYesterdayStatusTv.setTextColor(ContextCompat.getColor(itemView.context, R.color.color_4_alpha_80))
                }
            }

        }
    }

    /**
     * When no type is given it is 2, which selects the all-round branch above.
     */
    data class SelfRankItem(
            val rankItem: RankInfo,
            val type: Int = 2
    )
}

/*
 * Binds BoardRankItem entries in a MultiType list to RankItemView rows. onCreateViewHolder builds
 * each row in code at full width and a fixed dp_60 height. onBindViewHolder fills the row and
 * gives it a white background that turns color_16 while pressed. It also forwards taps to
 * onItemClick.
 */
package com.iqiyi.cola.competitionroom.view

import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.iqiyi.cola.R
import com.iqiyi.cola.competitionroom.model.BoardRankItem
import me.drakeet.multitype.ItemViewBinder
import top.defaults.drawabletoolbox.DrawableBuilder
import top.defaults.drawabletoolbox.StateListDrawableBuilder

class RankAdapter : ItemViewBinder<BoardRankItem, RankAdapter.RankViewHolder>() {
    /**
     * The property is read when the tap happens, so it can be set or replaced at any time; while
     * it is null, taps do nothing.
     */
    var onItemClick: ((BoardRankItem) -> Unit)? = null

    protected override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RankViewHolder {
        val view = RankItemView(parent.context)
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                parent.context.resources.getDimensionPixelSize(R.dimen.dp_60))
        return RankViewHolder(view)
    }

    protected override fun onBindViewHolder(holder: RankViewHolder, item: BoardRankItem) {
        (holder.itemView as RankItemView).run {
            bindItem(item)
            // A new state-list background is built on every bind rather than shared between rows.
            background = StateListDrawableBuilder()
                    .normal(DrawableBuilder().rectangle().solidColor(Color.WHITE).build())
                    .pressed(DrawableBuilder().rectangle()
                            .solidColor(ContextCompat.getColor(this.context, R.color.color_16)).build())
                    .build()
        }
        // The listener captures the item from this bind, and rebinding replaces it, so a recycled
        // row reports its current item.
        holder.itemView.setOnClickListener {
            onItemClick?.invoke(item)
        }
    }

    class RankViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}

/*
 * Binds RankInfo entries to RankItemView rows of a ranking list. Each bind sets padding by style
 * and picks a background shape from the row's position in the adapter. It picks a color pair from
 * isSelfItem, then lets RankItemView draw the rank data and routes row clicks to onItemClick.
 */
package com.iqiyi.cola.supercompetition.binder

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.iqiyi.cola.supercompetition.model.RankInfo
import com.iqiyi.cola.supercompetition.widget.RankItemView
import com.iqiyi.cola.util.DensityUtil
import me.drakeet.multitype.ItemViewBinder

/**
 * 排行榜
 */
class RankItemBinder constructor(private val style: Int = 2,
                                 private val isSelfItem: (RankInfo) -> Boolean = alwaysFalse,
                                 private val showMargin: Boolean = true
) :
        ItemViewBinder<RankInfo, RankItemBinder.RankItemHolder>() {
    companion object {
        private val alwaysFalse: (RankInfo) -> Boolean = { false }
    }

    /**
     * Read only when a row is clicked, so it can be set or replaced after rows are bound.
     */
    var onItemClick: ((RankInfo) -> Unit)? = null

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RankItemHolder {
        val view = RankItemView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                     ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return RankItemHolder(view, style)
    }

    override fun onBindViewHolder(holder: RankItemHolder, item: RankInfo) {
        holder.itemView.tag = 36
        // Every style except 6 gets 15 dp of horizontal padding; with style 6 the view keeps
        // whatever padding it already had.
        if (style != 6) {
            val padding = DensityUtil.dpToPx(holder.itemView.context, 15f)
            holder.itemView.setPadding(padding, 0, padding, 0)
        }
        // size is the adapter's total item count, and the position checks below compare
        // adapterPosition against it.
        val size = adapter.items.size
        val highlightColorPair = if (isSelfItem(item)) RankItemView.defaultColorPair else RankItemView.highlightColorPair
        // A lone item gets shape 3. Otherwise position 0 gets 0, the last position gets 2 and the
        // rest get 1; with 4 items, positions 0, 1, 2 and 3 get 0, 1, 1 and 2.
        if (size == 1) {
            (holder.itemView as RankItemView).setItemBackground(3,
                                                                highlightColorPair, showMargin)
        } else {
            if (holder.adapterPosition == 0) {
                (holder.itemView as RankItemView).setItemBackground(0,
                                                                    highlightColorPair, showMargin)
            } else if (holder.adapterPosition == size - 1) {
                (holder.itemView as RankItemView).setItemBackground(2,
                                                                    highlightColorPair, showMargin)
            } else {
                (holder.itemView as RankItemView).setItemBackground(1,
                                                                    highlightColorPair, showMargin)
            }
        }
        (holder.itemView as RankItemView).bindRankInfo(item, style)
        // The lambda captures this bind's item, so a recycled holder reports the item it was last
        // bound to.
        holder.itemView.setOnClickListener {
            onItemClick?.invoke(item)
        }
    }

    class RankItemHolder(itemView: View, private val style: Int) : RecyclerView.ViewHolder(itemView)
}

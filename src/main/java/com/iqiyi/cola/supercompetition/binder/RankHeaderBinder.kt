/*
 * Binds a RankHeaderItem to a full-width RankHeaderItemView created in code, and passes the item's
 * type to that view on every bind.
 */
package com.iqiyi.cola.supercompetition.binder

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.iqiyi.cola.supercompetition.widget.RankHeaderItemView
import me.drakeet.multitype.ItemViewBinder

class RankHeaderBinder : ItemViewBinder<RankHeaderBinder.RankHeaderItem, RankHeaderBinder.RankHeaderHolder>() {

    data class RankHeaderItem(val type: Int = 2)

    class RankHeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        /**
         * The cast holds because onCreateViewHolder only ever builds a RankHeaderItemView for this
         * holder.
         */
        fun bind(item: RankHeaderItem) {
            (itemView as RankHeaderItemView).setType(item.type)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RankHeaderHolder {
        val itemView = RankHeaderItemView(parent.context)
        // Layout params are set here because the view is not inflated into a parent; its width
        // matches the list and its height wraps its content.
        itemView.layoutParams = RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
        )
        return RankHeaderHolder(itemView)
    }

    override fun onBindViewHolder(holder: RankHeaderHolder, item: RankHeaderItem) {
        holder.itemView.tag = 35
        holder.bind(item)
    }
}

/*
 * Provides blank rows of a chosen height in a RecyclerView. The holder wraps a plain View created
 * in code with no layout file. Each bind gives that view full width and the item's height.
 */
package com.iqiyi.cola.supercompetition.binder

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import me.drakeet.multitype.ItemViewBinder

class SpacerBinder:ItemViewBinder<SpacerBinder.SpacerItem,SpacerBinder.SpacerViewHolder>(){
    class SpacerItem(val height: Int)
    override fun onBindViewHolder(holder: SpacerViewHolder, item: SpacerItem) {
        holder.itemView.tag = 41
        /**
         * Fresh LayoutParams are set on every bind because a recycled view may still be sized for
         * another SpacerItem. The height is in pixels.
         */
        holder.itemView.layoutParams=RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,item.height)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): SpacerViewHolder {//创建View
        val view = View(parent.context)
        return SpacerViewHolder(view)
    }

    class SpacerViewHolder(view: View):RecyclerView.ViewHolder(view)
}

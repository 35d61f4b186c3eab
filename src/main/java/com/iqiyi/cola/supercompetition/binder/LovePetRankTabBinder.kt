/*
 * Supplies a full-width list row whose view is a LovePetRankTabLayout built in code rather than
 * inflated. Each bind passes the Tabs item and the binder's onTabSelected callback to that layout.
 * The holder is an inner class so that it can read the binder's callback at bind time.
 */
package com.iqiyi.cola.supercompetition.binder

import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.iqiyi.cola.supercompetition.model.RankInfo
import com.iqiyi.cola.supercompetition.widget.LovePetRankTabLayout
import me.drakeet.multitype.ItemViewBinder

class LovePetRankTabBinder : ItemViewBinder<LovePetRankTabBinder.Tabs, LovePetRankTabBinder.TabsViewHolder>() {

    /**
     * This callback is read again on every bind, so a new value reaches a row only when that row
     * is next bound.
     */
    var onTabSelected:((Int,TabLayout.Tab)->Unit)? = null

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): TabsViewHolder {
        val tabLayout = LovePetRankTabLayout(parent.context)
        tabLayout.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return TabsViewHolder(tabLayout)
    }

    override fun onBindViewHolder(holder: TabsViewHolder, item: Tabs) {
        // Each bind writes the same fixed tag to the row view.
        holder.itemView.tag = 40
        holder.bind(item)
    }

    inner class TabsViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(item:Tabs){
            (itemView as LovePetRankTabLayout).bindTabItems(item,onTabSelected)
        }
    }

    data class Tabs(val listTabName: List<TabItem>)
    /**
     * isSelected is a var, so a TabItem's selection can change after it is created, while its
     * title stays fixed.
     */
    data class TabItem(val title: String, val rankList: MutableList<RankInfo>, var isSelected: Boolean)

}

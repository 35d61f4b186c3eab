/*
 * Shows the super competition header by loading a fixed banner drawable into headerImageIv through
 * Glide. The banner is the same for every bound item.
 */
package com.iqiyi.cola.supercompetition.binder

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.supercompetition.SuperCompetitionInfo
import kotlinx.android.synthetic.main.layout_super_competition_header.view.*
import me.drakeet.multitype.ItemViewBinder

class SuperCompetitionHeaderBinder : ItemViewBinder<SuperCompetitionInfo, SuperCompetitionHeaderBinder.SuperCompetitionHeaderViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): SuperCompetitionHeaderViewHolder {
        val view = inflater.inflate(R.layout.layout_super_competition_header, parent, false)
        return SuperCompetitionHeaderViewHolder(view)
    }


    override fun onBindViewHolder(holder: SuperCompetitionHeaderViewHolder, item: SuperCompetitionInfo) {
        // This is the same tag value that StreakHeaderBinder writes.
        holder.itemView.tag = 31
        // Glide's with(view) ties the load to that view's lifecycle. Calling into() on the same
        // view replaces any earlier request for it when the row is rebound.
        GlideApp.with(holder.itemView.headerImageIv).load(R.drawable.match_banner).into(holder.itemView.headerImageIv)
    }


    class SuperCompetitionHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view)

}

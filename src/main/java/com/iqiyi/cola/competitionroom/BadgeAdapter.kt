/*
 * Shows Badge items in a multitype RecyclerView list. onCreateViewHolder inflates the badge item
 * layout and wraps it in a BadgeViewHolder that carries the showVBadge flag. onBindViewHolder
 * hands each Badge to its holder, which passes it on to the item view to draw.
 */
package com.iqiyi.cola.competitionroom

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.iqiyi.cola.R
import com.iqiyi.cola.base.BaseRecyclerAdapter
import com.iqiyi.cola.competitionroom.view.CompetitionVBadgeItem
import com.iqiyi.cola.user.model.Badge
import me.drakeet.multitype.ItemViewBinder

class BadgeAdapter(private val showVBadge: Boolean = false) : ItemViewBinder<Badge, BadgeAdapter.BadgeViewHolder>() {

    override fun onBindViewHolder(holder: BadgeViewHolder, item: Badge) {
        bindItem(holder, item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): BadgeViewHolder {
        return createItemViewHolder(inflater, parent)
    }

    protected fun createItemViewHolder(inflater: LayoutInflater, parent: ViewGroup): BadgeViewHolder {
        // attachToRoot is false because the RecyclerView attaches the row view itself; attaching
        // here too would throw when the view is added a second time.
        val v = inflater.inflate(R.layout.layout_competition_user_profile_badge_item_view, parent, false)
        return BadgeViewHolder(v, showVBadge)
    }

    protected fun bindItem(holder: BadgeViewHolder, item: Badge) {
        holder.bind(item)
    }

    inner class BadgeViewHolder(itemView: View, private val vBadgeMode: Boolean) : BaseRecyclerAdapter.BaseViewHolder<Badge>(itemView) {

        override fun bind(data: Badge) {
            (itemView as CompetitionVBadgeItem).setUpViews(data)
        }
    }

}

/*
 * Binds a list item made of a section header and a horizontal list of game levels. The constructor
 * callbacks carry the list-specific work: recyclerViewInit configures each inner RecyclerView once
 * when its holder is created, and onBindViewHolder fills it on every bind. Binding sets the title,
 * subtitle and icon from resource ids, where 0 means absent, then fills the list and shows a dot
 * indicator only when there are more than three entries. A subtitle click is passed to
 * sectionClickListener together with the clicked view.
 */
package com.iqiyi.cola.user.widget

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.ViewIds
import com.iqiyi.cola.user.model.GameLevelList
import com.iqiyi.cola.util.getString
import me.drakeet.multitype.ItemViewBinder

class SectionListDelegate(
    private val recyclerViewInit: (RecyclerView) -> Unit,
    private val onBindViewHolder: (holder: UserViewHolder, recyclerView: RecyclerView, list:  GameLevelList) -> Unit
) :
        ItemViewBinder<SectionListDelegate.CompositeItem, UserViewHolder>() {

    /**
     * section supplies the header resource ids and list supplies the levels for the inner
     * RecyclerView.
     */
    data class CompositeItem(val section: SectionBinder.SectionItem, val list: GameLevelList)

    var sectionClickListener: ((SectionBinder.SectionItem, View) -> Unit)? = null

    override fun onBindViewHolder(holder: UserViewHolder, item: CompositeItem) {
        bindItem(holder, item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): UserViewHolder {
        return inflateViewHolder(inflater, parent)
    }

    protected fun inflateViewHolder(inflater:LayoutInflater, parent: ViewGroup): UserViewHolder {
        val view = inflater.inflate(R.layout.layout_up_view_type_9, parent, false)
        val viewHolder = UserViewHolder(view)
        // Runs once per created holder, not on each bind, so setup placed here survives when the
        // holder is recycled for another item.
        viewHolder.itemView.findViewById<RecyclerView>(ViewIds.Id.recyclerView).run { recyclerViewInit(this) }
        // The indicator is tied to the inner RecyclerView when the holder is created, and each
        // later bind reuses that link.
        viewHolder.itemView.findViewById<RecyclerViewIndicator>(ViewIds.Id.viewIndicator)
            .setRecyclerView(viewHolder.itemView.findViewById<RecyclerView>(ViewIds.Id.recyclerView))
        return viewHolder
    }

    protected fun bindItem(holder: UserViewHolder, item: CompositeItem) {
        bindSection(holder, item.section)
        bindCompositeList(holder, item.list)

    }

    private fun bindCompositeList(holder: UserViewHolder, list: GameLevelList) {
        val recyclerView = holder.itemView.findViewById<RecyclerView>(ViewIds.Id.recyclerView)
        // The caller fills the inner list first, and the indicator is updated only after that.
        onBindViewHolder.invoke(holder, recyclerView, list)
        // For example, a list of 4 shows the indicator and rebuilds its dots, while a list of 3
        // hides it. INVISIBLE keeps its space, so the row height does not change.
        if (list.size > 3) {
            holder.itemView.findViewById<RecyclerViewIndicator>(ViewIds.Id.viewIndicator).visibility = View.VISIBLE
            holder.itemView.findViewById<RecyclerViewIndicator>(ViewIds.Id.viewIndicator).rebuildDots()
        }else{
            holder.itemView.findViewById<RecyclerViewIndicator>(ViewIds.Id.viewIndicator).visibility = View.INVISIBLE
        }
    }

    private fun bindSection(holder: UserViewHolder, section: SectionBinder.SectionItem) {
        holder.itemView.findViewById<TextView>(ViewIds.Id.titleTv).text = holder.getString(section.titleRes)
        // A subTitleRes of 0 means there is no subtitle, so the whole container is hidden.
        if (section.subTitleRes != 0) {
            holder.itemView.findViewById<LinearLayout>(ViewIds.Id.subTitleContainer).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(ViewIds.Id.subTitleTv).text = holder.getString(section.subTitleRes)
            // The listener is set again on each bind and captures this item's section, so a
            // recycled holder reports the current item, not an earlier one.
            holder.itemView.findViewById<LinearLayout>(ViewIds.Id.subTitleContainer).setOnClickListener {
                sectionClickListener?.invoke(section, it)
            }
        } else {
            holder.itemView.findViewById<LinearLayout>(ViewIds.Id.subTitleContainer).visibility = View.GONE
        }
        // The icon is handled apart from the subtitle. A 0 iconRes hides it, and any other value
        // is loaded through Glide into the same ImageView.
        if (section.iconRes == 0) {
            holder.itemView.findViewById<ImageView>(ViewIds.Id.subTitleIv).visibility = View.GONE
        }else{
            holder.itemView.findViewById<ImageView>(ViewIds.Id.subTitleIv).visibility = View.VISIBLE
            GlideApp.with(holder.itemView.findViewById<ImageView>(ViewIds.Id.subTitleIv)).load(section.iconRes).into(holder.itemView.findViewById<ImageView>(ViewIds.Id.subTitleIv))
        }
    }


}

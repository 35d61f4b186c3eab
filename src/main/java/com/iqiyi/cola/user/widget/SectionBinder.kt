/*
 * Binds SectionItem headers into layout type 3 for a multitype adapter: a title, an optional
 * clickable subtitle, an optional icon and an indicator. A resource id of 0 means absent, so the
 * matching subtitle or icon view is hidden rather than filled.
 */
package com.iqiyi.cola.user.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.iqiyi.cola.R
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.util.getString
import kotlinx.android.synthetic.main.layout_up_view_type_3.view.*
import me.drakeet.multitype.ItemViewBinder

class SectionBinder : ItemViewBinder<SectionBinder.SectionItem, UserViewHolder>() {

    var onItemClick: ((SectionItem, View) -> Unit)? = null

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): UserViewHolder {
        val view = inflater.inflate(R.layout.layout_up_view_type_3, parent, false)
        return UserViewHolder(view)
    }

    override fun onBindViewHolder(holder: UserViewHolder, item: SectionItem) {
        holder.itemView.titleTv.text = holder.getString(item.titleRes)
        if (item.subTitleRes != 0) {
            holder.itemView.subTitleContainer.visibility = View.VISIBLE
            holder.itemView.subTitleTv.text = holder.getString(item.subTitleRes)
            // Only a shown subtitle gets a listener, and it passes the item and the tapped
            // container to onItemClick.
            holder.itemView.subTitleContainer.setOnClickListener { onItemClick?.invoke(item, it) }
        } else {
            holder.itemView.subTitleContainer.visibility = View.GONE
        }

        if (item.iconRes == 0) {
            holder.itemView.subTitleIv.visibility = View.GONE
        } else {
            holder.itemView.subTitleIv.visibility = View.VISIBLE
            // iconRes is a drawable resource id, loaded through GlideApp into the subtitle icon.
            GlideApp.with(holder.itemView.subTitleIv)
                    .load(item.iconRes)
                    .into(holder.itemView.subTitleIv)
        }

        // INVISIBLE rather than GONE keeps the indicator's space, so the header layout does not
        // shift when the indicator toggles.
        holder.itemView.indicatorView.visibility = if (item.indicatorVisible) View.VISIBLE else View.INVISIBLE
    }

    class SectionItem(
            val type: Int = 0,
            val titleRes: Int,
            val subTitleRes: Int = 0,
            val iconRes: Int = 0,
            var indicatorVisible: Boolean = false
    )
}

/*
 * Renders each Badge as a row of layout type 4 for a multitype adapter, loading its icon through
 * GlideApp. A status of exactly 0 dims the icon and reveals the receive button. Both the row and
 * that button forward taps to onBadgeClick, which is read at tap time, so it may be set after
 * binding.
 */
package com.iqiyi.cola.user.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.iqiyi.cola.R
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.user.model.Badge
import kotlinx.android.synthetic.main.layout_up_view_type_4.view.*
import me.drakeet.multitype.ItemViewBinder

class BadgeBinder : ItemViewBinder<Badge, UserViewHolder>() {
    var onBadgeClick: ((View, Badge) -> Unit)? = null

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): UserViewHolder {
        val view = inflater.inflate(R.layout.layout_up_view_type_4, parent, false)
        return UserViewHolder(view)
    }

    override fun onBindViewHolder(holder: UserViewHolder, item: Badge) {
        // Only adapter position 0 shows the leading spacer, so just the first badge gets the extra
        // left margin.
        if (holder.adapterPosition == 0) {
            holder.itemView.marginLeftView.visibility = View.VISIBLE
        } else {
            holder.itemView.marginLeftView.visibility = View.GONE
        }
        GlideApp.with(holder.itemView.badgeItemImage)
                .load(item.medalIcon)
                .into(holder.itemView.badgeItemImage)
        val status = item.status
        // Status 0 gives alpha 0.4, while status 1 or null gives full opacity 1.0.
        holder.itemView.badgeItemImage.alpha = if (status != null && status == 0) 0.4f else 1.0f
        holder.itemView.badgeItemName.text = item.medalName
        holder.itemView.setOnClickListener { onBadgeClick?.invoke(it, item) }
        if (item.status == 0) {
            holder.itemView.receiveBtn.visibility = View.VISIBLE
            holder.itemView.receiveBtn.setOnClickListener { onBadgeClick?.invoke(it, item) }
        } else {
            holder.itemView.receiveBtn.visibility = View.GONE
        }
    }

}

/*
 * Binds an EmptyItem to a row inflated from layout_up_view_type_10. The title fills the text view,
 * and isClickable both enables the container and decides whether the arrow shows. Taps on the
 * container go to itemClickListener, which the owner assigns.
 */
package com.iqiyi.cola.user.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.iqiyi.cola.R
import kotlinx.android.synthetic.main.layout_up_view_type_10.view.*
import me.drakeet.multitype.ItemViewBinder

open class EmptyItemDelegate : ItemViewBinder<EmptyItemDelegate.EmptyItem, UserViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): UserViewHolder {
        return UserViewHolder(inflater.inflate(R.layout.layout_up_view_type_10, parent, false))
    }

    override fun onBindViewHolder(holder: UserViewHolder, item: EmptyItem) {
        holder.itemView.emptyTv.text = item.title
        holder.itemView.emptyContainer.isEnabled = item.isClickable
        // INVISIBLE rather than GONE keeps the arrow's space, so text placement does not shift
        // between clickable and non-clickable rows.
        holder.itemView.rightArrow.visibility = if (item.isClickable) View.VISIBLE else View.INVISIBLE
        holder.itemView.emptyContainer.setOnClickListener {
            // itemClickListener is read at tap time, so a listener set after binding still gets
            // the tap. A disabled container delivers no clicks.
            itemClickListener?.invoke(
                holder.itemView.emptyContainer,
                item
            )
        }
    }

    data class EmptyItem(
        val type: Int,
        val title: String,
        var isClickable: Boolean = true
    )


    var itemClickListener: ((view: View, item: EmptyItem) -> Unit?)? = null
}

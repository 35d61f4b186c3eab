/*
 * Draws the footer row of layout type 11, which shows either a loading spinner or a tappable
 * failure message, chosen by LoadingItem.type. Only TYPE_FAIL (0) shows the message and its retry
 * tap. Any other value, including the default TYPE_LOADING, shows the spinner instead.
 */
package com.iqiyi.cola.user.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.iqiyi.cola.R
import kotlinx.android.synthetic.main.layout_up_view_type_11.view.*
import me.drakeet.multitype.ItemViewBinder

open class LoadMoreBinder : ItemViewBinder<LoadMoreBinder.LoadingItem, UserViewHolder>() {

    var onRetryClick: ((View) -> Unit)? = null

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): UserViewHolder {
        val view = inflater.inflate(R.layout.layout_up_view_type_11, parent, false)
        return UserViewHolder(view)
    }

    override fun onBindViewHolder(holder: UserViewHolder, item: LoadingItem) {
        if (item.type == LoadingItem.TYPE_FAIL) {
            holder.itemView.loadFailedTv.visibility = View.VISIBLE
            holder.itemView.loadFailedTv.setOnClickListener { onRetryClick?.invoke(it) }
            holder.itemView.loadingSV.visibility = View.GONE
        } else {
            holder.itemView.loadFailedTv.visibility = View.GONE
            holder.itemView.loadingSV.visibility = View.VISIBLE
            // Clearing the listener keeps a recycled row from calling onRetryClick while it shows
            // the spinner.
            holder.itemView.loadFailedTv.setOnClickListener(null)
        }
    }

    /**
     * Type is a var, so the same item can be flipped between loading and failed.
     */
    data class LoadingItem(var type: Int = TYPE_LOADING) {
        companion object {
            const val TYPE_LOADING = 1
            const val TYPE_FAIL = 0
        }
    }
}

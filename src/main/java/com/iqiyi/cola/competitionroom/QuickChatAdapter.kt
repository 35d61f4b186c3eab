/*
 * Shows plain quick-chat strings in a multitype RecyclerView list. onCreateViewHolder inflates the
 * quick-chat item layout into a QuickChatViewHolder. onBindViewHolder passes each string to that
 * holder, which hands it to the item view to display.
 */
package com.iqiyi.cola.competitionroom

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.iqiyi.cola.R
import com.iqiyi.cola.base.BaseRecyclerAdapter
import com.iqiyi.cola.competitionroom.view.CompetitionQuickChatItem
import me.drakeet.multitype.ItemViewBinder

class QuickChatAdapter : ItemViewBinder<String, QuickChatAdapter.QuickChatViewHolder>() {
    override fun onBindViewHolder(holder: QuickChatViewHolder, item: String) {
        bindItem(holder, item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): QuickChatViewHolder {
        return createItemViewHolder(inflater, parent)
    }

    protected fun createItemViewHolder(inflater: LayoutInflater, parent: ViewGroup): QuickChatAdapter.QuickChatViewHolder {
        // The view is not attached here because the RecyclerView adds the row itself.
        val v = inflater.inflate(R.layout.layout_competition_quick_chat_item_view, parent, false)
        return QuickChatViewHolder(v)
    }

    protected fun bindItem(holder: QuickChatViewHolder, item: String) {
        holder.bind(item)
    }

    inner class QuickChatViewHolder(itemView: View) : BaseRecyclerAdapter.BaseViewHolder<String>(itemView) {

        override fun bind(data: String) {
            (itemView as CompetitionQuickChatItem).setUpViews(data)
        }
    }

}

/*
 * Shows an empty-state row in a multitype RecyclerView list: a picture, a message and a text
 * color, each given as a resource id in an EmptyRankItem whose defaults supply a leaderboard
 * picture and message. onCreateViewHolder inflates the layout once per holder, and each bind
 * pushes the item's ids into the inflated image and text views.
 */
package com.iqiyi.cola.supercompetition.binder

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.iqiyi.cola.R

import kotlinx.android.synthetic.main.layout_all_round_rank_list_empty.view.*

import me.drakeet.multitype.ItemViewBinder

class EmptyRankBinder : ItemViewBinder<EmptyRankBinder.EmptyRankItem, EmptyRankBinder.EmptyRankViewHolder>() {

    /**
     * Every field holds a resource id, not a value. text and textColor are var, so they can be
     * changed after the item is built.
     */
    data class EmptyRankItem(
            val image: Int = R.drawable.emptystate_leaderboard_type_1,
            var text: Int = R.string.rank_empty,
            var textColor: Int = R.color.color_4
    )

    override fun onBindViewHolder(holder: EmptyRankViewHolder, item: EmptyRankItem) {
        holder.bind(item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): EmptyRankViewHolder {//创建View
        val itemView = inflater.inflate(R.layout.layout_all_round_rank_list_empty, parent, false)
        return EmptyRankViewHolder(itemView)
    }

    class EmptyRankViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: EmptyRankItem) {
            itemView.emptyImageView.setImageResource(item.image)
            itemView.emptyTextView.setText(item.text)
            // textColor is a color resource id, so it is resolved through ContextCompat before use
            // instead of being passed straight to setTextColor.
            itemView.emptyTextView.setTextColor(ContextCompat.getColor(itemView.context, item.textColor))
        }
    }

}

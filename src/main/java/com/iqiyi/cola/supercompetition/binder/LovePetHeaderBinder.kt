/*
 * Binds a LovePetInfo as a list header row. The row shows a fixed banner drawable loaded with
 * Glide and one intro text made of the item's title followed directly by its desc, with no
 * separator between them.
 */
package com.iqiyi.cola.supercompetition.binder

import android.annotation.SuppressLint
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.supercompetition.model.LovePetInfo

import kotlinx.android.synthetic.main.layout_love_pet_header_item.view.*

import me.drakeet.multitype.ItemViewBinder

class LovePetHeaderBinder :ItemViewBinder<LovePetInfo,LovePetHeaderBinder.LovePetHeaderViewHolder>(){
    @SuppressLint("")
    override fun onBindViewHolder(holder: LovePetHeaderViewHolder, item: LovePetInfo) {
        holder.itemView.tag = 37
        // The banner is a fixed resource, so it is the same for every item. Passing the ImageView
        // to with ties the load to that view's lifecycle.
        GlideApp.with(holder.itemView.introIv)
                .load(R.drawable.aichong_banner)
                .into(holder.itemView.introIv)
        holder.itemView.competitionIntroTv.text = "${item.title}${item.desc}"
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): LovePetHeaderViewHolder {//创建View
        val itemView = inflater.inflate(R.layout.layout_love_pet_header_item, parent, false)
        return LovePetHeaderViewHolder(itemView)
    }

    class LovePetHeaderViewHolder(view: View):RecyclerView.ViewHolder(view)
}

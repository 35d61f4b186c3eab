/*
 * Binds Portrait items in a multitype RecyclerView list. Each holder inflates the item layout,
 * loads the portrait's uri into it with Glide and reports clicks by adapter position. The
 * onItemClick callback is copied into each holder when it is created, so it must be set before the
 * list creates holders.
 */
package com.iqiyi.cola.login

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.base.BaseRecyclerAdapter
import com.iqiyi.cola.login.model.Portrait
import me.drakeet.multitype.ItemViewBinder

class PortraitAdapter : ItemViewBinder<Portrait, PortraitAdapter.PortraitViewHolder>() {

    var onItemClick: ((Int) -> Unit)? = null

    override fun onCreateViewHolder(inflater: LayoutInflater, frame: ViewGroup) = createHolder(inflater, frame)

    override fun onBindViewHolder(holder: PortraitViewHolder, item: Portrait) = bindHolder(holder, item)

    protected open fun createHolder(inflater: LayoutInflater, frame: ViewGroup): PortraitViewHolder {
        return PortraitViewHolder(inflater.inflate(R.layout.layout_user_portait_item, frame, false), onItemClick)
    }

    protected open fun bindHolder(holder: PortraitViewHolder, item: Portrait) {
        holder.bind(item)
    }

    class PortraitViewHolder(view: View, val onItemClick: ((position: Int) -> Unit)?)
        : BaseRecyclerAdapter.BaseViewHolder<Portrait>(view) {
        override fun bind(data: Portrait) {
            GlideApp.with(itemView)
                    .load(data.uri)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(itemView as ImageView)

            itemView.setOnClickListener {
                // adapterPosition is RecyclerView.NO_POSITION (-1) if the holder is no longer
                // bound.
                onItemClick?.invoke(adapterPosition)
            }
        }
    }
}

/*
 * Binds PlaceholderCardH items to the inflated cola_height layout. The card only takes up space in
 * the list, and its holder binds no data.
 */
package com.iqiyi.cola.main.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.iqiyi.cola.R
import com.iqiyi.cola.base.BaseRecyclerAdapter
import com.iqiyi.cola.main.data.PlaceholderCardH
import me.drakeet.multitype.ItemViewBinder

class HeightCardAdapter : ItemViewBinder<PlaceholderCardH, HeightCardAdapter.HeightViewHolder>() {
    override fun onBindViewHolder(holder: HeightViewHolder, item: PlaceholderCardH) {
        holder.bind(item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): HeightViewHolder {
        // The layout is inflated without attaching it to parent, because the list attaches the
        // view itself.
        val itemView = inflater.inflate(R.layout.cola_height, parent, false)
        return HeightViewHolder(itemView)
    }

    inner class HeightViewHolder(itemView: View) : BaseRecyclerAdapter.BaseViewHolder<PlaceholderCardH>(itemView) {
        override fun bind(data: PlaceholderCardH) {
            // Spacer card; there is nothing to bind.
        }
    }

}

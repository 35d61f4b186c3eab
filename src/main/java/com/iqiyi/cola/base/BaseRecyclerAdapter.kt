/*
 * Base adapter whose view holder type is tied to the item type, so every holder binds one DATA
 * item.
 */
package com.iqiyi.cola.base

import android.support.v7.widget.RecyclerView
import android.view.View

abstract class BaseRecyclerAdapter<DATA, VH : BaseRecyclerAdapter.BaseViewHolder<DATA>> : RecyclerView.Adapter<VH>() {

    abstract class BaseViewHolder<in DATA>(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(data: DATA)
    }

}

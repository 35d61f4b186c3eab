/*
 * Base row holder that BaseListAdapter fills through bind, passing each item and its position.
 */
package com.iqiyi.cola.friends

import android.support.v7.widget.RecyclerView
import android.view.View

abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    abstract fun bind(item: T, position: Int)
}

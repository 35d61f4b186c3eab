/*
 * Shows an item of type T as a nested RecyclerView: onCreateViewHolder builds a full-width list of
 * height layoutHeight and passes it once to recyclerViewInit, and each bind hands the holder, that
 * list and the item to the onBindViewHolder lambda.
 */
package com.iqiyi.cola.user.widget

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import me.drakeet.multitype.ItemViewBinder

open class RecyclerDelegate<T : Any>(
        private val layoutHeight: Int,
        private val recyclerViewInit: (RecyclerView) -> (Unit),
        private val onBindViewHolder: (RecyclerDelegate.RecyclerHolder, RecyclerView, T) -> (Unit)
) : ItemViewBinder<T, RecyclerDelegate.RecyclerHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerHolder {
        val rootView = RecyclerView(parent.context, null).apply {
            layoutParams = RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, layoutHeight)
            recyclerViewInit(this)
        }
        return RecyclerHolder(rootView)
    }

    override fun onBindViewHolder(holder: RecyclerHolder, item: T) {
        // The cast holds because every holder here is made in onCreateViewHolder around a
        // RecyclerView.
        onBindViewHolder(holder, holder.itemView as RecyclerView, item)
    }

    class RecyclerHolder(view: View) : RecyclerView.ViewHolder(view)
}

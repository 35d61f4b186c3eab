/*
 * Backs a RecyclerView with an in-memory list and sends row clicks and long clicks to optional
 * position listeners. Subclasses build their holders in createItemViewHolder. onCreateViewHolder
 * makes the adapter itself the click and long-click handler of each row view, and onBindViewHolder
 * stores the bound position in that view's tag. onClick and onLongClick read the tag back, so the
 * tag is the only link from a tapped view to its position. setItems replaces the whole list, and
 * removeItem drops one entry.
 */
package com.iqiyi.cola.friends

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

abstract class BaseListAdapter<T> : RecyclerView.Adapter<BaseViewHolder<T>>(), View.OnClickListener,
    View.OnLongClickListener {

    /**
     * The adapter owns this list; setItems copies the caller's elements into it, so later changes
     * to the caller's list are not seen here.
     */
    private val items = ArrayList<T>()

    private var itemClickListener: OnItemClickListener? = null

    private var itemLongClickListener: OnItemLongClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    interface OnItemLongClickListener {
        fun onItemLongClick(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<T> {
        val holder = createItemViewHolder(parent, viewType)
        holder.itemView.setOnClickListener(this)
        holder.itemView.setOnLongClickListener(this)
        return holder
    }

    override fun onBindViewHolder(holder: BaseViewHolder<T>, position: Int) {
        // A position past the end of the list is skipped, and the holder stays unbound.
        if (items.size > position && holder.itemView != null) {
            val item = items[position]
            if (item != null) {
                holder.bind(item, position)
                // The tag holds the position at bind time; removeItem rebinds the rows after the
                // removed one, so they get their new position.
                holder.itemView.tag = position
            }
        }
    }

    abstract fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<T>

    override fun getItemCount(): Int {
        return items.size
    }

    fun setItems(msgItemList: ArrayList<T>) {
        items.clear()
        items.addAll(msgItemList)
        notifyDataSetChanged()
    }

    fun removeItem(position: Int) {
        items.removeAt(position)
        notifyItemRemoved(position)
        // The range counts the rows after the removal point. For example, with 5 items, removing
        // position 1 leaves 4, so 3 rows starting at position 1 are rebound.
        notifyItemRangeChanged(position, items.size - position)
    }

    override fun onClick(v: View) {
        itemClickListener?.onItemClick(v.tag as Int)
    }

    override fun onLongClick(v: View): Boolean {
        itemLongClickListener?.onItemLongClick(v.tag as Int)
        // Returning true consumes the long press, so no click follows it.
        return true
    }

    fun setOnItemClickListener(itemClickListener: OnItemClickListener) {
        this.itemClickListener = itemClickListener
    }

    fun setOnItemLongClickListener(longItemClickListener: OnItemLongClickListener) {
        this.itemLongClickListener = longItemClickListener
    }
}

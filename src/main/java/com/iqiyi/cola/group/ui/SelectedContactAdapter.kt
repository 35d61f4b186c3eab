/*
 * Shows the chosen contacts as a row of round avatars, backed by the list passed in. Tapping an
 * avatar marks that item unchecked, removes it from the list, redraws every row and calls the
 * constructor callback so the owner can react. The list is stored by reference and not copied, so
 * removals change the caller's list too. Assigning data swaps in a new list and redraws.
 */
package com.iqiyi.cola.group.ui

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.ViewIds
import com.iqiyi.cola.group.item.MemberIndexItem
import com.iqiyi.cola.util.DensityUtil
import com.iqiyi.view.ImageCircleView

class SelectedContactAdapter(context: Context, data: ArrayList<MemberIndexItem>, private val callback: () -> Unit) :
        RecyclerView.Adapter<SelectedContactAdapter.VH>() {
    class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(contactBean: MemberIndexItem, isLast: Boolean, function: (MemberIndexItem) -> Unit) {
            // Only the last avatar gets a 15dp right margin. The others are set back to 0 because
            // a recycled holder may still carry the margin from when it was last.
            if (isLast) {
                (itemView.findViewById<ImageCircleView>(ViewIds.Id.user_icon).layoutParams as RelativeLayout.LayoutParams).rightMargin = DensityUtil.dpToPx(itemView.context, 15f)
            } else {
                (itemView.findViewById<ImageCircleView>(ViewIds.Id.user_icon).layoutParams as RelativeLayout.LayoutParams).rightMargin = DensityUtil.dpToPx(itemView.context, 0f)
            }
            // The item is unchecked before it is handed on, so the handler already sees isChecked
            // as false.
            itemView.findViewById<ImageCircleView>(ViewIds.Id.user_icon).setOnClickListener {
                contactBean.isChecked = false
                function(contactBean)
            }
            itemView.findViewById<ImageCircleView>(ViewIds.Id.user_icon).let {
                // Glide shows default_icon while the image loads and uses it as the fallback when
                // userIcon is null.
                GlideApp.with(it)
                        .load(contactBean.user.userIcon)
                        .placeholder(ContextCompat.getDrawable(itemView.context, R.drawable.default_icon))
                        .fallback(ContextCompat.getDrawable(itemView.context, R.drawable.default_icon))
                        .into(it)
            }
        }

    }

    var data: ArrayList<MemberIndexItem> = data
        set(value) {
            // Replacing the list rebinds every row, because the old positions no longer apply.
            field = value
            notifyDataSetChanged()
        }

    private val inflater: LayoutInflater = LayoutInflater.from(context)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH = VH(inflater.inflate(R.layout.group_selected_contact_item, parent, false))

    override fun onBindViewHolder(holder: VH, position: Int) {
        data[position].let {
            // For example, with 3 items only position 2 gets the end margin.
            holder.bind(it, position == data.size - 1, {
                // Removes the first equal element. A full refresh is needed and not just a single
                // removal, because a new last item must pick up the end margin.
                data.remove(it)
                notifyDataSetChanged()
                callback()
            })
        }
    }

    override fun getItemCount(): Int = data.size
}

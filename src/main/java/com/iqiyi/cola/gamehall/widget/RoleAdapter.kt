/*
 * Binds role entries as fixed-size RoleView cells, with a single selection tracked by adapter
 * position.
 */
package com.iqiyi.cola.gamehall.widget

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.ViewIds
import com.iqiyi.cola.game.asset.RoleInfo
import com.iqiyi.cola.util.dpToPx
import me.drakeet.multitype.ItemViewBinder

class RoleAdapter : ItemViewBinder<RoleInfo, RoleAdapter.RoleViewHolder>() {

    var onRoleSelected: ((RoleInfo) -> Unit)? = null

    /**
     * -1 means nothing is selected; only the row whose position equals this value is checked.
     */
    var selectedPosition = -1

    inner class RoleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(roleInfo: RoleInfo) {
            val roleView = itemView as RoleView
            // Checking the view moves the image's margin, and the selected or unselected picture
            // is loaded to match.
            roleView.isChecked = selectedPosition == adapterPosition
            GlideApp.with(itemView.findViewById<ImageView>(ViewIds.Id.roleIv))
                    .load(if (roleView.isChecked) roleInfo.roleSelectImage else roleInfo.roleUnSelectImage)
                    .into(itemView.findViewById<ImageView>(ViewIds.Id.roleIv))

            itemView.setOnClickListener {
                // Tapping the selected row does nothing. If the selection moves from 0 to 2, the
                // callback fires and the full refresh unchecks row 0 and checks row 2.
                if (selectedPosition == adapterPosition) return@setOnClickListener
                selectedPosition = adapterPosition
                onRoleSelected?.invoke(roleInfo)
                adapter.notifyDataSetChanged()
            }
        }

    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RoleViewHolder {
        val roleView = RoleView(parent.context)
        // Each cell is a fixed 71 by 85 dp.
        roleView.layoutParams = RecyclerView.LayoutParams(parent.context.dpToPx(71f), parent.context.dpToPx(85f))
        return RoleViewHolder(roleView)
    }

    override fun onBindViewHolder(holder: RoleViewHolder, item: RoleInfo) {
       holder.bind(item)
    }
}

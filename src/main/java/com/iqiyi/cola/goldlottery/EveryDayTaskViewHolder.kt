/*
 * Binds a TaskMissionItem to the every_day_task_item PhysicalTastItem found in the item layout
 * when the holder is created.
 */
package com.iqiyi.cola.goldlottery

import android.view.View
import com.iqiyi.cola.R
import com.iqiyi.cola.friends.BaseViewHolder
import com.iqiyi.cola.gamehall.model.TaskMissionItem
import com.iqiyi.cola.gamehall.widget.PhysicalTastItem

class EveryDayTaskViewHolder(itemView : View): BaseViewHolder<TaskMissionItem>(itemView) {
    private val taskItem: PhysicalTastItem = itemView.findViewById(R.id.every_day_task_item)

    override fun bind(t: TaskMissionItem, position: Int) {
        // The holder keeps no state of its own and passes both the item and its adapter position
        // straight to the item view.
        taskItem.bind(t, position)
    }
}

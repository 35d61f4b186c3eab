/*
 * Binds an ActivityCard into a RecyclerView row through the multitype ItemViewBinder.
 * onCreateViewHolder inflates the card layout, and onBindViewHolder passes each item to
 * ActivityCardHolder.bind. bind fills up to five fixed ActivityCardItem slots from the card's
 * module list, hiding every slot first and then revealing those the list can fill.
 */
package com.iqiyi.cola.main.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.iqiyi.cola.R
import com.iqiyi.cola.base.BaseRecyclerAdapter.BaseViewHolder
import com.iqiyi.cola.main.data.ActivityCard
import me.drakeet.multitype.ItemViewBinder

class ActivityCardDelegate : ItemViewBinder<ActivityCard, ActivityCardDelegate.ActivityCardHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ActivityCardHolder {
        return ActivityCardHolder(inflater.inflate(R.layout.cola_activity_card_layout, parent, false))
    }

    override fun onBindViewHolder(holder: ActivityCardHolder, item: ActivityCard) {
        holder.bind(item)
    }

    inner class ActivityCardHolder(itemView: View) : BaseViewHolder<ActivityCard>(itemView) {
        override fun bind(data: ActivityCard) {
            // Hiding all five first is needed because holders are recycled. Without it, a row that
            // last showed five modules and is rebound to a card with two would keep slots three to
            // five visible with old data. The !! means the layout must contain all five ids, or
            // bind throws.
            itemView.findViewById<ActivityCardItem>(R.id.activity_card_item_five)!!.visibility = View.GONE
            itemView.findViewById<ActivityCardItem>(R.id.activity_card_item_four)!!.visibility = View.GONE
            itemView.findViewById<ActivityCardItem>(R.id.activity_card_item_three)!!.visibility = View.GONE
            itemView.findViewById<ActivityCardItem>(R.id.activity_card_item_two)!!.visibility = View.GONE
            itemView.findViewById<ActivityCardItem>(R.id.activity_card_item_one)!!.visibility = View.GONE
            // Each slot is shown when the list has at least that many modules.
            val size = data.moduleList.size
            // The checks run from the fifth slot down. For a size of 3, the first two blocks are
            // skipped, and slots three, two and one get moduleList[2], [1] and [0]. Modules past
            // the fifth are never shown.
            if (size >= 5) {
                itemView.findViewById<ActivityCardItem>(R.id.activity_card_item_five)!!.visibility = View.VISIBLE
                itemView.findViewById<ActivityCardItem>(R.id.activity_card_item_five)!!.bind(data.moduleList[4])
            }
            if (size >= 4) {
                itemView.findViewById<ActivityCardItem>(R.id.activity_card_item_four)!!.visibility = View.VISIBLE
                itemView.findViewById<ActivityCardItem>(R.id.activity_card_item_four)!!.bind(data.moduleList[3])
            }
            if (size >= 3) {
                itemView.findViewById<ActivityCardItem>(R.id.activity_card_item_three)!!.visibility = View.VISIBLE
                itemView.findViewById<ActivityCardItem>(R.id.activity_card_item_three)!!.bind(data.moduleList[2])
            }
            if (size >= 2) {
                itemView.findViewById<ActivityCardItem>(R.id.activity_card_item_two)!!.visibility = View.VISIBLE
                itemView.findViewById<ActivityCardItem>(R.id.activity_card_item_two)!!.bind(data.moduleList[1])
            }
            // An empty module list leaves all five slots gone.
            if (size >= 1) {
                itemView.findViewById<ActivityCardItem>(R.id.activity_card_item_one)!!.visibility = View.VISIBLE
                itemView.findViewById<ActivityCardItem>(R.id.activity_card_item_one)!!.bind(data.moduleList[0])
            }
        }
    }
}

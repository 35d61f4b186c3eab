/*
 * Renders a Camps item, a list of CampInfo, as a left and a right team slot in one row. Each camp
 * fills the slot chosen by its index parity with its image and name, and clicking that slot's
 * layout passes the camp to onCampClick.
 */
package com.iqiyi.cola.supercompetition.binder

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.supercompetition.model.CampInfo
import me.drakeet.multitype.ItemViewBinder

class CampsBinder : ItemViewBinder<CampsBinder.Camps, CampsBinder.CampsHolder>() {

    /**
     * Read at click time rather than bind time, so a callback assigned after binding still
     * applies; while it is null, clicks do nothing.
     */
    var onCampClick: ((CampInfo) -> Unit)? = null

    data class Camps(val campList: List<CampInfo>)

    class CampsHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): CampsHolder {
        val itemView =
                inflater.inflate(R.layout.layout_love_pet_select_team, parent, false)
        return CampsHolder(itemView)
    }

    override fun onBindViewHolder(holder: CampsHolder, item: Camps) {
        holder.itemView.tag = 38
        val list = listOf<Triple<ImageView, TextView, ConstraintLayout>>(
                Triple(
                        holder.itemView.findViewById(R.id.teamLeftPicIv),
                        holder.itemView.findViewById(R.id.teamLeftNameTv),
                        holder.itemView.findViewById(R.id.leftTeamLayout)
                ),
                Triple(
                        holder.itemView.findViewById(R.id.teamRightPicIv),
                        holder.itemView.findViewById(R.id.teamRightNameTv),
                        holder.itemView.findViewById(R.id.rightTeamLayout)
                )
        )
        // Camp 0 fills the left slot and camp 1 the right; with more camps, index 2 maps back to 0
        // and rebinds the left slot, so the last camp of each parity is what shows.
        item.campList.forEachIndexed { i, camp ->
            val index = i % 2
            val p = list[index]

            GlideApp.with(p.first).load(camp.url).into(p.first)
            p.second.text = camp.name
            // Set on every bind so that a recycled holder's listener points at the camp just
            // bound.
            p.third.setOnClickListener {
                onCampClick?.let { callback -> callback(camp) }
            }

        }
    }
}

/*
 * Epoxy model for one rule entry. bind writes the title and content into a RuleItemHolder and
 * loads the title's bold font from assets on every bind. It gives every item except the one marked
 * first a 20dp top gap.
 */
package com.iqiyi.cola.competitionroom.view

import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.iqiyi.cola.util.DensityUtil

abstract class RuleItemModel : EpoxyModelWithHolder<RuleItemHolder>() {
    @EpoxyAttribute
    lateinit var title: String
    @EpoxyAttribute
    lateinit var content: String

    @EpoxyAttribute
    var first = false


    override fun bind(holder: RuleItemHolder) {
        super.bind(holder)
        holder.tvTitle.text = title
        holder.tvContent.text = content
        val context = holder.topView.context
        holder.tvTitle.typeface = Typeface.createFromAsset(context?.assets, "fonts/DIN-Bold.otf")


        // Both branches write the margin because holders are reused between items, so a first item
        // must clear a 20dp gap left by an earlier bind. The cast assumes topView is the
        // RecyclerView item's root.
        if (first == false) {
            val params = holder.topView.layoutParams as RecyclerView.LayoutParams
            params.setMargins(0, DensityUtil.dpToPx(holder.topView.context, 20f), 0, 0)

            holder.topView.layoutParams = params
        } else {
            val params = holder.topView.layoutParams as RecyclerView.LayoutParams
            params.setMargins(0, 0, 0, 0)
            holder.topView.layoutParams = params
        }
    }


}

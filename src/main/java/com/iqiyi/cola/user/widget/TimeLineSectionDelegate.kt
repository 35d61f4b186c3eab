/*
 * Binds a section header row in the timeline: it inflates the header layout and writes the item's
 * title, formatted through the template_time_line_section string, into titleTv.
 */
package com.iqiyi.cola.user.widget

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.iqiyi.cola.R
import com.iqiyi.cola.util.getString
import me.drakeet.multitype.ItemViewBinder

class TimeLineSectionDelegate : ItemViewBinder<TimeLineSectionDelegate.SectionItem, UserViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): UserViewHolder {
        val rootView = inflater.inflate(R.layout.layout_up_view_type_6, parent, false)
        return UserViewHolder(rootView)
    }

    override fun onBindViewHolder(holder: UserViewHolder, item: SectionItem) {
        // The !! makes binding throw if the inflated layout has no titleTv view.
        holder.itemView.findViewById<TextView>(R.id.titleTv)!!.text = holder.getString(
                R.string.template_time_line_section, item.title)
    }

    class SectionItem(val title: String)
}

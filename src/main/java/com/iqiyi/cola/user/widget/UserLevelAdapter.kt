/*
 * Shows a UserLevel row by inflating the level title layout and letting LevelHolder hand the data
 * to the UPVUserLevelItem at the row's root.
 */
package com.iqiyi.cola.user.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.iqiyi.cola.R
import com.iqiyi.cola.base.BaseRecyclerAdapter
import com.iqiyi.cola.user.model.UserLevel
import me.drakeet.multitype.ItemViewBinder

class UserLevelAdapter : ItemViewBinder<UserLevel, UserLevelAdapter.LevelHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): LevelHolder {
        val view = inflater.inflate(R.layout.layout_user_profile_user_level_title_view, parent, false)
        return LevelHolder(view)
    }

    override fun onBindViewHolder(holder: LevelHolder, item: UserLevel) {
        holder.bind(item)
    }

    class LevelHolder(itemView: View) : BaseRecyclerAdapter.BaseViewHolder<UserLevel>(itemView) {
        /**
         * The inflated layout's root must be a UPVUserLevelItem, or the cast throws
         * ClassCastException when the row is bound.
         */
        override fun bind(data: UserLevel) {
            (itemView as UPVUserLevelItem).setUpViews(data)
        }
    }
}

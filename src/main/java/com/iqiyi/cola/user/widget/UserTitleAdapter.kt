/*
 * Binds UpdateTitleItem rows by inflating the list title layout and handing each item to
 * setUpViews on the root UPVListTitleItem.
 */
package com.iqiyi.cola.user.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.iqiyi.cola.R
import com.iqiyi.cola.base.BaseRecyclerAdapter
import com.iqiyi.cola.user.model.UpdateTitleItem
import me.drakeet.multitype.ItemViewBinder

class UserTitleAdapter(private val enabled: Boolean) : ItemViewBinder<UpdateTitleItem, UserTitleAdapter.TitleHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): TitleHolder {
        val view = inflater.inflate(R.layout.layout_user_profile_list_title_view, parent, false)
        return TitleHolder(view)
    }

    override fun onBindViewHolder(holder: TitleHolder, item: UpdateTitleItem) {
        holder.bind(item)
    }

    /**
     * Declared as an inner class, so each holder keeps a reference to the adapter instance that
     * created it.
     */
    inner class TitleHolder(itemView: View) : BaseRecyclerAdapter.BaseViewHolder<UpdateTitleItem>(itemView) {
        /**
         * The root view must be a UPVListTitleItem, or this cast throws ClassCastException when
         * the row is bound.
         */
        override fun bind(data: UpdateTitleItem) {
            (itemView as UPVListTitleItem).setUpViews(data)
        }
    }
}

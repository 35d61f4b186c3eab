/*
 * Renders plain String items in a MultiType list. The binder inflates a row layout and wraps it in
 * a TextHolder, and each bind writes the string into the row's content TextView.
 */
package com.iqiyi.cola.user.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.iqiyi.cola.R
import com.iqiyi.cola.base.BaseRecyclerAdapter
import me.drakeet.multitype.ItemViewBinder

class SpecialInfoAdapter : ItemViewBinder<String, SpecialInfoAdapter.TextHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): TextHolder {
        val view = inflater.inflate(R.layout.user_special_info_layout, parent, false)
        return TextHolder(view)
    }

    override fun onBindViewHolder(holder: TextHolder, item: String) {
        holder.bind(item)
    }

    class TextHolder(itemView: View) : BaseRecyclerAdapter.BaseViewHolder<String>(itemView) {

        private val contentView : TextView

        init {
            // The view is looked up once per holder, so rebinding a recycled row skips the
            // findViewById search.
            contentView = itemView.findViewById(R.id.content)
        }

        override fun bind(data : String) {
            contentView.text = data
        }
    }
}

/*
 * Binds a toolbar row of an Epoxy list: the title is shown only when non-empty, and the back view
 * calls backListener on click. backListener and title must be set before bind.
 */
package com.iqiyi.cola.user.model

import android.text.TextUtils
import android.view.View
import com.airbnb.epoxy.EpoxyModelWithHolder

abstract class BackItemModel : EpoxyModelWithHolder<ToolbarHolder>() {
    lateinit var backListener: () -> Unit
    lateinit var title: String
    val visible = true
    override fun bind(holder: ToolbarHolder) {
        super.bind(holder)
        holder.titleView.visibility = if (TextUtils.isEmpty(title)) View.GONE else View.VISIBLE
        holder.titleView.text = title
        holder.backView.visibility = if (visible) View.VISIBLE else View.GONE
        holder.backView.setOnClickListener { backListener() }
    }
}

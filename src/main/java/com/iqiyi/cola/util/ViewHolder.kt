/*
 * Shortcuts that let a RecyclerView ViewHolder resolve string and color resources through its item
 * view's context.
 */
package com.iqiyi.cola.util

import android.support.annotation.ColorInt
import android.support.annotation.ColorRes
import android.support.annotation.StringRes
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView

inline fun RecyclerView.ViewHolder.getString(@StringRes resId: Int): String {
    return itemView.context.getString(resId)
}

/**
 * Fills the string resource's format placeholders with args.
 */
inline fun RecyclerView.ViewHolder.getString(@StringRes resId: Int, vararg args: Any): String {
    return itemView.context.getString(resId, *args)
}

@ColorInt
internal fun RecyclerView.ViewHolder.getColor(@ColorRes res: Int): Int {
    return ContextCompat.getColor(itemView.context, res)
}

/*
 * Shows a cache-size string in the holder's content view and makes that view visible.
 */
package com.iqiyi.cola.user.model

import android.view.View
import io.reactivex.functions.Consumer

class CacheSizeBinder constructor(private val holder: SettingItemHolder) : Consumer<String> {
    override fun accept(s: String) {
        holder.contentView.visibility = View.VISIBLE;
        holder.contentView.text = s
    }
}

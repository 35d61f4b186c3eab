/*
 * Map step that turns any incoming string into the size from CacheSizeUtil. The size is read for
 * the application context of the holder's item view.
 */
package com.iqiyi.cola.user.model

import com.iqiyi.cola.util.CacheSizeUtil
import io.reactivex.functions.Function

class CacheSizeMapper constructor(private val holder: SettingItemHolder) : Function<String, String> {
    override fun apply(s: String): String {
        return loadCacheSize(s)
    }

    fun loadCacheSize(s: String): String {
        return CacheSizeUtil.getCacheSize(holder.itemView.context.applicationContext)
    }
}

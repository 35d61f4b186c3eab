package com.iqiyi.cola.util

import android.content.Context
import android.text.format.Formatter
import java.io.File

object CacheSizeUtil {

    /**
     * Size of the app's internal and external cache folders together, formatted for display
     * (e.g. "12.34 MB").
     */
    @JvmStatic
    fun getCacheSize(context: Context): String {
        val bytes = sizeOf(context.cacheDir) + sizeOf(context.externalCacheDir)
        return Formatter.formatFileSize(context, bytes)
    }

    private fun sizeOf(dir: File?): Long =
        dir?.walkTopDown()?.filter { it.isFile }?.sumOf { it.length() } ?: 0L
}

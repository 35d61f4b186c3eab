package com.iqiyi.cola.util2

import android.content.Context
import java.io.File

object ShareUtils {

    /**
     * Empties the app's internal and external cache folders, keeping the folders themselves.
     */
    @JvmStatic
    fun clearCache(context: Context) {
        clearDir(context.cacheDir)
        clearDir(context.externalCacheDir)
    }

    private fun clearDir(dir: File?) {
        dir?.listFiles()?.forEach { it.deleteRecursively() }
    }
}

package com.iqiyi.cola.util

import android.os.Bundle

/**
 * Reads from a Bundle without throwing: a failed read gives null or the default.
 */
object BundleUtils {

    @JvmStatic
    fun getString(bundle: Bundle, key: String): String? = try {
        bundle.getString(key)
    } catch (e: Exception) {
        null
    }

    @JvmStatic
    fun getBoolean(bundle: Bundle, key: String, default: Boolean): Boolean = try {
        bundle.getBoolean(key, default)
    } catch (e: Exception) {
        default
    }
}

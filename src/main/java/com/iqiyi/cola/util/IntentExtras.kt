/*
 * Read Intent extras so that any exception thrown while reading yields null or the caller's
 * default instead of escaping.
 */
package com.iqiyi.cola.util

import android.content.Intent

/**
 * Also null when the key is absent.
 */
fun Intent.getStringOrNull(key: String): String? = try {
    getStringExtra(key)
} catch (e: Exception) {
    null
}

fun Intent.getBooleanOrDefault(key: String, default: Boolean): Boolean = try {
    getBooleanExtra(key, default)
} catch (e: Exception) {
    default
}

fun Intent.getIntOrDefault(key: String, default: Int): Int = try {
    getIntExtra(key, default)
} catch (e: Exception) {
    default
}

fun Intent.getLongOrDefault(key: String, default: Long): Long = try {
    getLongExtra(key, default)
} catch (e: Exception) {
    default
}

/*
 * Wraps a private SharedPreferences file named "update" with typed getters and setters. Writes use
 * apply(), so they reach disk asynchronously but are visible to reads at once. Missing keys read
 * as -1, an empty string, or false.
 */
package com.iqiyi.cola.update

import android.content.Context
import android.content.SharedPreferences

class UpdatePreferences(private val context: Context) {
    private val sharedPreferences: SharedPreferences = context.getSharedPreferences("update", Context.MODE_PRIVATE)

    fun putLong(key: String, value: Long) {
        sharedPreferences.edit().apply {
            putLong(key, value)
            apply()
        }
    }

    fun getLong(key: String): Long {
        // A stored -1 cannot be told apart from a missing key.
        return sharedPreferences.getLong(key, -1)
    }

    fun putString(key: String, string: String) {
        sharedPreferences.edit().apply {
            putString(key, string)
            apply()
        }
    }

    fun getString(key: String): String {
        return sharedPreferences.getString(key, "")!!
    }

    fun putBoolean(key: String, value: Boolean) {
        sharedPreferences.edit().apply {
            putBoolean(key, value)
            apply()
        }
    }

    fun getBoolean(key: String): Boolean {
        return sharedPreferences.getBoolean(key, false)
    }
}

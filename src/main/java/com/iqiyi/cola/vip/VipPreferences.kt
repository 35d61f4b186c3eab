/*
 * Stores boolean flags in the private vip_main_fragment preferences file. saveFlag writes in the
 * background through Editor.apply, and loadFlag returns false for any key never saved.
 */
package com.iqiyi.cola.vip

import android.content.Context
import android.content.SharedPreferences

class VipPreferences(private val context: Context) {

    private val preferences: SharedPreferences = context.getSharedPreferences("vip_main_fragment",
                Context.MODE_PRIVATE)

    fun saveFlag(key: String, value: Boolean) {
        preferences.edit()
                .apply {
                    putBoolean(key, value)
                }
                .apply()
    }

    fun loadFlag(key: String): Boolean = preferences.getBoolean(key, false)

    companion object {
    }
}

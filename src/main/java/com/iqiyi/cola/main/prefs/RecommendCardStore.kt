/*
 * Stores boolean flags under caller-supplied keys in the private recommend_card SharedPreferences
 * file; saveFlag writes through apply, which persists asynchronously.
 */
package com.iqiyi.cola.main.prefs

import android.content.Context
import android.content.SharedPreferences

class RecommendCardStore(private val context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences("recommend_card", Context.MODE_PRIVATE)

    companion object {

    }

    fun saveFlag(key: String, flag: Boolean) {
        val editor = prefs.edit()
        editor.putBoolean(key, flag)
        editor.apply()
    }

}

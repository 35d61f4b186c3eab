/*
 * Persists integer settings in the private "netty_client" SharedPreferences file.
 */
package com.iqiyi.cola.socketsdk

import android.content.Context
import android.content.SharedPreferences

class NettyConfigStore(private val context: Context) {
    private val preferences: SharedPreferences = context.getSharedPreferences("netty_client", Context.MODE_PRIVATE)

    fun putInt(key: String, value: Int) {
        val editor = preferences.edit()
        editor.putInt(key, value)
        // apply writes to disk in the background.
        editor.apply()
    }

    fun getInt(key: String): Int {
        // A missing key reads as 0.
        return preferences.getInt(key, 0)
    }

    companion object
}

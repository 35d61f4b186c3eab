/*
 * Reads and writes nullable strings in a private SharedPreferences file; writes use apply, so they
 * are committed asynchronously and return at once.
 */
package com.iqiyi.cola.socketsdk.message

import android.content.Context
import android.content.SharedPreferences

class TcpPreferences(private val context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences("tcp_netty_client", Context.MODE_PRIVATE)

    fun saveString(key: String, value: String?) {
        prefs.edit().also { it.putString(key, value) }.apply()
    }

    fun loadString(key: String): String? {
        return prefs.getString(key, null)
    }
}
